package ai.dalsano.sdk.internal

/** A rendered base URL plus the keys it carries. */
internal data class RenderedUrl(val url: String, val renderedKeys: List<String>) {
    override fun toString(): String = "RenderedBase(url=$url, renderedKeys=$renderedKeys)"
}
