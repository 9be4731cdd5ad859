/*
 * Each constant's value is the snake_case string written into reports.
 */
package ai.dalsano.sdk.internal

/** Failure reason as written into reports. */
internal enum class FailureCategory(val value: String) {
    NetworkIssue("network_issue"),
    IntegrationError("integration_error"),
    Unexpected("unexpected"),
}
