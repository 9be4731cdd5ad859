/*
 * Declares the two review-gate constants whose names a page's reviewGate value is compared with.
 * For example, a completed message with reviewGate Required yields CompletedPendingReview.
 */
package ai.dalsano.sdk.internal

/**
 * Whether a completed interview still waits for a review. The page's `completed` message names
 * its gate in `reviewGate`, matched against [name]; an unknown or missing gate counts as pending.
 */
internal enum class ReviewGate {
    None,
    Required,
    ;

    companion object {
        /** Every gate, in declaration order. */
        val all: List<ReviewGate> = entries
    }
}
