/*
 * The passing PreLaunchCheck outcome, which carries a RenderedBase.
 */
package ai.dalsano.sdk.internal

internal data class PreLaunchPass(
	val rendered: RenderedBase,
) : PreLaunchCheck.Outcome {
	override fun toString(): String = "Pass(rendered=$rendered)"
}
