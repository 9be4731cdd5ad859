/*
 * The failing PreLaunchCheck outcome, wrapping the LaunchError that caused it.
 */
package ai.dalsano.sdk.internal

internal data class PreLaunchFailure(
	val cause: LaunchError,
) : PreLaunchCheck.Outcome {
	override fun toString(): String = "Fail(cause=$cause)"
}
