/*
 * Two labels; value holds the lowercase string written into the report.
 */
package ai.dalsano.sdk.internal

/** Outcome of a status fetch as written into the FetchResolved report. */
internal enum class FetchOutcomeLabel(val value: String) {
    Succeeded("succeeded"),
    Failed("failed"),
}
