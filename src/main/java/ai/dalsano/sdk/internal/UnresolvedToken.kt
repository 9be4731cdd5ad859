/*
 * Render result naming the placeholder that resolve could not fill.
 */
package ai.dalsano.sdk.internal

internal data class UnresolvedToken(val token: String) : RenderResult {
    override fun toString(): String = "Unresolvable(token=$token)"
}
