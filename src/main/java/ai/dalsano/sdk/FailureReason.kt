package ai.dalsano.sdk

/** Why an operation failed. */
enum class FailureReason {
    /**
     * Both FetchResult.Failed and Result.Failed carry this value.
     */
    NetworkIssue,
    IntegrationError,
    Unexpected,
}
