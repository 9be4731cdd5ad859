package ai.dalsano.sdk.internal

internal data class PreLaunchPass(
	val rendered: RenderedBase,
) {
	/**
	 * Short "Pass(...)" form replaces the generated data-class text.
	 */
	override fun toString(): String = "Pass(rendered=$rendered)"
}
