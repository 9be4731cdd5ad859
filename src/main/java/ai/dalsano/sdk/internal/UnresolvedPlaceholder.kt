package ai.dalsano.sdk.internal

/**
 * A render result carrying the token that could not be resolved.
 */
internal data class UnresolvedPlaceholder(val token: String) : RenderResult {
    /**
     * Log form, for example Unresolvable(token=VALUE:SOURCE_ID).
     */
    override fun toString(): String = "Unresolvable(token=$token)"
}
