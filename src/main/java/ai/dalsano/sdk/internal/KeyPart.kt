package ai.dalsano.sdk.internal

/** A key part of a template. */
internal data class KeyPart(val name: String) : TemplatePart {
    /**
     * Prints Key(name=...) in place of the data-class default.
     */
    override fun toString(): String = "Key(name=$name)"
}
