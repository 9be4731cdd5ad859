package ai.dalsano.sdk.internal

/**
 * A rendered URL together with the keys rendered into it.
 *
 * @property url the rendered URL
 * @property renderedKeys the rendered keys
 */
internal data class Rendered(
    val url: String,
    val renderedKeys: ArrayList<String>,
) : RenderResult
