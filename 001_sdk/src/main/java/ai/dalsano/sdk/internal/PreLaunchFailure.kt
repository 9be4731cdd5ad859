package ai.dalsano.sdk.internal

internal data class PreLaunchFailure(
	val cause: LaunchError,
) {
	/**
	 * Short "Fail(...)" form replaces the generated data-class text.
	 */
	override fun toString(): String = "Fail(cause=$cause)"
}
