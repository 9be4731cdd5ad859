package ai.dalsano.sdk.internal

/** A rendered url together with its rendered keys. */
internal data class RenderedBase(
    val url: String,
    val renderedKeys: List<String>,
)
