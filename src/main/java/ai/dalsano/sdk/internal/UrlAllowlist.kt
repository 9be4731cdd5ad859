/*
 * A thin facade that hands the origin check straight to UrlPolicy.isAllowedOrigin with the same
 * arguments.
 */
package ai.dalsano.sdk.internal

/**
 * DalsanoWebView's origin check: the URL must be on the pinned study host.
 */
internal object UrlAllowlist {
    fun isAllowed(env: Environment, url: String): Boolean = UrlPolicy.isAllowedOrigin(env, url)
}
