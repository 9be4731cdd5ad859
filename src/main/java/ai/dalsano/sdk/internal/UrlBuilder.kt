package ai.dalsano.sdk.internal

import java.net.URLEncoder

/**
 * Builds the Study WebView URL from the study public id and the optional
 * source user and source ids. [buildUrlWithParams] permits cleartext
 * http:// only to local development hosts.
 */
internal class UrlBuilder {

    fun resolveSource(
        env: Environment,
        publicId: String,
        sourceUserId: String?,
        sourceId: String?
    ): RenderedUrl? {
        // A blank or whitespace-only public id yields null; otherwise the trimmed id is what gets
        // rendered.
        val trimmedId = publicId.trim()
        if (trimmedId.isEmpty()) return null
        // Any render result other than success gives null.
        return when (
            val r = UrlTemplate.instance.resolve(
                resolveHost = { studyHost(env) },
                resolveValue = { name -> lookupParam(trimmedId, sourceUserId, sourceId, name) },
                resolveKey = KeyNameMapper()
            )
        ) {
            is Rendered -> RenderedUrl(r.url, r.renderedKeys)
            else -> null
        }
    }

    /**
     * Builds the URL for a WebView load: switches https:// to http:// for
     * the local development hosts, then appends the params that are neither
     * rendered nor reserved, and `fs_ctx`.
     */
    fun buildUrlWithParams(
        base: RenderedUrl,
        env: Environment,
        params: Map<String, String>,
        context: String?
    ): String {
        val host = if (base.url.startsWith("https://")) {
            // Strip the scheme, drop any path/query/fragment, drop the
            // userinfo (anything before the last `@`), and drop the port
            // (anything after the first `:`).
            val afterScheme = base.url.removePrefix("https://")
            val authority = afterScheme.substringBefore('/')
            val afterUserinfo = authority.substringAfterLast('@')
            val hostOnly = afterUserinfo.substringBefore(':')
            hostOnly.lowercase()
        } else {
            null
        }
        // Allow http:// only to the local development hosts.
        val baseUrl = if (host != null && allowedHosts.contains(host)) {
            // Only the scheme prefix changes; host, port, path and query stay as rendered.
            base.url.replaceFirst("https://", "http://")
        } else {
            base.url
        }
        // Params under a key the template already rendered, or under a reserved key, are dropped
        // rather than appended a second time.
        val protect = base.renderedKeys.toSet() + ReservedKeys.reservedKeys
        return appendContext(appendQuery(baseUrl, params, protect), context)
    }

    /**
     * The API URL for [path] on the API host.
     */
    fun buildBaseUrl(env: Environment, path: String): String? = env.buildBaseUrl(path)

    private companion object {
        fun studyHost(env: Environment): String = "study.example"

        fun lookupParam(
            studyPublicId: String?,
            sourceUserId: String?,
            sourceId: String?,
            name: String
        ): String? = when (name) {
            "STUDY_PUBLIC_ID" -> studyPublicId
            "SOURCE_USER_ID" -> sourceUserId
            "SOURCE_ID" -> sourceId
            else -> null
        }

        fun Environment.buildBaseUrl(path: String): String {
            val host = "mobile.example"
            val p = path.removePrefix("/")
            return "https://$host/$p"
        }

        /**
         * Keys are sorted, so the same params always give the same query string; if every key is
         * skipped, the URL comes back unchanged.
         */
        fun appendQuery(url: String, params: Map<String, String>, skip: Set<String>): String {
            if (params.isEmpty()) return url
            val pairs = params.keys.sorted().mapNotNull { k ->
                if (k in skip) return@mapNotNull null
                // A space becomes %20 rather than +, * becomes %2A and ~ stays literal, so "a b*~"
                // encodes as a%20b%2A~.
                val key = URLEncoder.encode(k, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~")
                val value = URLEncoder.encode(params.getValue(k), "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~")
                "$key=$value"
            }
            if (pairs.isEmpty()) return url
            val fragmentIndex = url.indexOf('#')
            val base = if (fragmentIndex >= 0) url.substring(0, fragmentIndex) else url
            val fragment = if (fragmentIndex >= 0) url.substring(fragmentIndex) else ""
            val separator = if (base.contains("?")) "&" else "?"
            return base + separator + pairs.joinToString("&") + fragment
        }

        fun appendContext(url: String, context: String?): String {
            // The context is appended exactly as given, with no encoding; null or empty adds
            // nothing.
            if (context.isNullOrEmpty()) return url
            val fragmentIndex = url.indexOf('#')
            val base = if (fragmentIndex >= 0) url.substring(0, fragmentIndex) else url
            val fragment = if (fragmentIndex >= 0) url.substring(fragmentIndex) else ""
            val separator = if (base.contains("?")) "&" else "?"
            return base + separator + "fs_ctx=" + context + fragment
        }

        /**
         * Hosts that [buildUrlWithParams] loads over plain http://.
         */
        val allowedHosts = setOf("localhost", "127.0.0.1", "10.0.2.2")
    }
}
