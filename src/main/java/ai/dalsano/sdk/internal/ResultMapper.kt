/*
 * Maps a result code string to the public Result. Matching is exact and case-sensitive, and any
 * code that is not listed becomes Failed(Unexpected). For example, "Safety" also maps to
 * Failed(Unexpected).
 */
package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FailureReason
import ai.dalsano.sdk.Result
import ai.dalsano.sdk.TechRejectedReason

internal object ResultMapper {
	fun fromCode(code: String): Result = when (code) {
		"safety" -> Result.TechRejected(TechRejectedReason.Safety)
		"screenedOut" -> Result.ScreenedOut
		"integrationError" -> Result.Failed(FailureReason.IntegrationError)
		"permissionDenied" -> Result.PermissionDenied
		"studyUnavailable" -> Result.StudyUnavailable
		"generalError" -> Result.TechRejected(TechRejectedReason.GeneralError)
		"alreadyParticipated" -> Result.TechRejected(TechRejectedReason.AlreadyParticipated)
		else -> Result.Failed(FailureReason.Unexpected)
	}
}
