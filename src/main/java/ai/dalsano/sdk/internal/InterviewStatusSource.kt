/*
 * One call covers all the given study ids and returns one BridgeMessage, whether it succeeded or
 * failed.
 */
package ai.dalsano.sdk.internal

/**
 * Reads interview statuses from the study API. The answer is a [ProbeSuccess] or one of the
 * failure messages that Dalsano maps to a FetchResult.
 */
internal interface InterviewStatusSource {
    fun fetchStatuses(
        studyIds: List<String>,
        facts: DeviceFacts,
        config: DalsanoConfig,
    ): BridgeMessage
}
