/*
 * Models a participant's interview states as a sealed hierarchy: most states are singletons, and
 * TechRejected is a data class carrying a TechRejectedReason. The companion turns API strings into
 * these states. fromWire first matches the exact strings for the plain states, then hands every
 * other string to techRejectedOrUnknown. Matching is exact and case-sensitive, so a string with
 * different casing or extra spaces ends up as Unknown.
 */
package ai.dalsano.sdk

/**
 * The status of a participant's interview.
 */
sealed class InterviewStatus {
    object UnknownStudy : InterviewStatus()
    object StudyUnavailable : InterviewStatus()
    object NotStarted : InterviewStatus()
    object Started : InterviewStatus()
    object ScreenedOut : InterviewStatus()
    data class TechRejected(val reason: TechRejectedReason) : InterviewStatus()
    object CompletedPendingReview : InterviewStatus()
    object CompletedNoReviewNeeded : InterviewStatus()
    object ReviewApproved : InterviewStatus()
    object ReviewRejected : InterviewStatus()

    /** Fallback for status strings that are not recognised. */
    object Unknown : InterviewStatus()

    companion object {
        /** Parse an API status string. Unrecognised strings, including a
         *  `tech_rejected:` with an unrecognised reason, map to [Unknown]. */
        fun fromWire(raw: String): InterviewStatus = when (raw) {
            "unknown_study" -> UnknownStudy
            "study_unavailable" -> StudyUnavailable
            "not_started" -> NotStarted
            "started" -> Started
            "screened_out" -> ScreenedOut
            "completed_pending_review" -> CompletedPendingReview
            "completed_no_review_needed" -> CompletedNoReviewNeeded
            "review_approved" -> ReviewApproved
            "review_rejected" -> ReviewRejected
            else -> techRejectedOrUnknown(raw)
        }

        private fun techRejectedOrUnknown(raw: String): InterviewStatus {
            val tail = raw.removePrefix("tech_rejected:")
            // removePrefix returns the input unchanged when the prefix is missing, so equality
            // means the string is not a tech rejection; for example, "started_x" yields Unknown.
            if (tail == raw) return Unknown
            // Only Safety and GeneralError can be parsed here, so the other two TechRejectedReason
            // values never come from the wire.
            val reason = when (tail) {
                "safety" -> TechRejectedReason.Safety
                "general_error" -> TechRejectedReason.GeneralError
                else -> return Unknown
            }
            return TechRejected(reason)
        }
    }
}
