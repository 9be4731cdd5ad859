package ai.dalsano.sdk.internal

/** A literal text segment of a template. */
internal data class LiteralPart(val text: String) : TemplatePart {
    /**
     * Prints Literal(text=...) in place of the data-class default.
     */
    override fun toString(): String = "Literal(text=$text)"
}
