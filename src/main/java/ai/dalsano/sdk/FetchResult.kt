package ai.dalsano.sdk

/**
 * The outcome of a status fetch: either the fetched statuses or a failure.
 */
sealed class FetchResult {
    /** The fetched statuses, keyed by string identifier. */
    data class Statuses(val statuses: Map<String, InterviewStatus>) : FetchResult()

    /** The fetch failed. */
    data class Failed(val reason: FailureReason) : FetchResult()
}
