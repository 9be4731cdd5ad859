/*
 * Eight results. Two split completion by whether review is still pending, and the rest cover
 * screening out, exit, unavailability, permission refusal and failures.
 */
package ai.dalsano.sdk.internal

/** Presentation result as written into the PresentResolved report. */
internal enum class ReportResult(val value: String) {
    CompletedPendingReview("completed_pending_review"),
    CompletedNoReviewNeeded("completed_no_review_needed"),
    ScreenedOut("screened_out"),
    UserExited("user_exited"),
    StudyUnavailable("study_unavailable"),
    PermissionDenied("permission_denied"),
    Failed("failed"),
    TechRejected("tech_rejected"),
}
