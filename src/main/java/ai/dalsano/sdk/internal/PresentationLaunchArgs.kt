/*
 * Gathers the values that PresentationIntentFactory puts into the activity intent.
 */
package ai.dalsano.sdk.internal

internal data class PresentationLaunchArgs(
	val publicId: String,
	val env: Environment,
	val params: Map<String, String>,
	val installId: String,
	val sourceUserId: String?,
	val sourceId: String?,
	val renderedUrl: String?,
	val renderedKeys: List<String>,
) {
	/**
	 * Prints under the name DalsanoConfig and shows params and every id in full.
	 */
	override fun toString(): String =
		"DalsanoConfig(publicId=$publicId, env=$env, params=$params, installId=$installId, sourceUserId=$sourceUserId, " +
			"sourceId=$sourceId, renderedUrl=$renderedUrl, renderedKeys=$renderedKeys)"
}
