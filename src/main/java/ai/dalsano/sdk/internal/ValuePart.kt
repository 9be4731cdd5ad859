package ai.dalsano.sdk.internal

/**
 * A value part of a template.
 *
 * @property name key whose resolved value is substituted
 */
internal data class ValuePart(val name: String) : TemplatePart {
    /**
     * Prints Value(name=...) in place of the data-class default.
     */
    override fun toString(): String = "Value(name=$name)"
}
