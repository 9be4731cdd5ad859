/*
 * Lists the ways an interview can end as a sealed type. Only TechRejected and Failed carry a
 * reason value; every other outcome is a singleton.
 */
package ai.dalsano.sdk

/**
 * The outcome of an interview.
 */
sealed class Result {
    object CompletedNoReviewNeeded : Result()
    object CompletedPendingReview : Result()
    object ScreenedOut : Result()
    data class TechRejected(val reason: TechRejectedReason) : Result()
    data class Failed(val reason: FailureReason) : Result()
    object PermissionDenied : Result()
    object StudyUnavailable : Result()
    object UserExited : Result()
}
