package ai.dalsano.sdk.internal

import java.net.URLEncoder

/** Assembles public study-page URLs. */
@Internal
internal class UrlResolver : StudyUrlProvider {

    /**
     * Renders the study base URL for one study; null when the public id is
     * blank or the template does not render.
     */
    override fun resolveBase(
        env: Environment,
        publicId: String,
        sourceUserId: String?,
        sourceId: String?,
    ): RenderedBase? {
        // Trimmed first, so an id made only of whitespace counts as blank and gives null.
        val cleanPublicId = publicId.trim()
        if (cleanPublicId.isEmpty()) return null

        val result = UrlTemplate.instance.resolve(
            resolveHost = { studyHost(env) },
            resolveValue = { key -> resolveParam(key, cleanPublicId, sourceUserId, sourceId) },
            resolveKey = UrlTemplate.FallbackChain.Loader(),
        )
        // Every result other than Rendered is reported as null.
        if (result !is UrlTemplate.ResolveResult.Rendered) return null
        return RenderedBase(result.url, result.renderedKeys)
    }

    override fun buildUrl(
        base: RenderedBase,
        env: Environment,
        params: Map<String, String>,
        fsCtx: String?,
    ): String {
        // Local development hosts are rewritten to plain HTTP.
        val url = if (base.url.startsWith("https://")) {
            val authority = base.url.removePrefix("https://").substringBefore('/')
            val hostOnly = authority.substringAfterLast('@').substringBefore(':').lowercase()
            if (hostOnly in localHosts) base.url.replaceFirst("https://", "http://") else base.url
        } else base.url
        // Keys the template already rendered and the reserved keys are never appended again, so
        // caller params cannot override them.
        val reserved = base.renderedKeys.toSet() + ReservedKeys.reservedKeys
        val withParams = appendQuery(url, params, reserved)
        // The context goes on after the params, so fs_ctx ends up last and is not filtered by the
        // reserved set.
        return appendContext(withParams, fsCtx)
    }

    /**
     * The API URL for [path], such as `api/v1/reports`, on the API host.
     */
    fun buildMobileUrl(env: Environment, path: String): String? = env.buildMobileUrl(path)

    companion object {
        val localHosts = setOf("localhost", "127.0.0.1", "10.0.2.2")

        /**
         * `host[:port]` from the `debug.dalsano.host` system property. It points the API, the
         * study pages and the origin the screen pins at another host, such as a stand-in on this
         * machine; a local host is reached over plain http. Unset, the placeholder hosts stay.
         */
        fun hostOverride(): String? =
            SystemPropertyReader(SystemProps())("debug.dalsano.host")?.trim()?.takeIf { it.isNotEmpty() }

        private fun apiOrigin(host: String): String =
            if (host.substringBefore(':').lowercase() in localHosts) "http://$host" else "https://$host"

        /** Study-page host. */
        fun studyHost(env: Environment): String = hostOverride() ?: "study.sdk.example"

        fun resolveParam(key: String, publicId: String, sourceUserId: String?, sourceId: String?): String? =
            when (key) {
                "STUDY_PUBLIC_ID" -> publicId
                "SOURCE_USER_ID" -> sourceUserId
                "SOURCE_ID" -> sourceId
                else -> null
            }

        fun Environment.buildMobileUrl(path: String): String =
            hostOverride()?.let { apiOrigin(it) + "/" + path.removePrefix("/") } ?:
            "https://" + "mobile.sdk.example" + "/" + path.removePrefix("/")

        fun appendContext(url: String, fsCtx: String?): String {
            // A null or empty context leaves the URL unchanged.
            if (fsCtx.isNullOrEmpty()) return url
            val hashIndex = url.indexOf('#')
            val base = if (hashIndex >= 0) url.substring(0, hashIndex) else url
            val hash = if (hashIndex >= 0) url.substring(hashIndex) else ""
            val glue = if (base.contains("?")) "&" else "?"
            return base + glue + "fs_ctx=" + fsCtx + hash
        }

        fun appendQuery(url: String, params: Map<String, String>, reserved: Set<String>): String {
            if (params.isEmpty()) return url
            // Names are sorted so the same map always yields the same query order.
            val segments = params.keys.sorted().mapNotNull { name ->
                if (reserved.contains(name)) return@mapNotNull null
                // These replacements turn form encoding into percent-encoding, e.g. "a b*~"
                // becomes "a%20b%2A~".
                val value = URLEncoder.encode(params.getValue(name), "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
                val encodedName = URLEncoder.encode(name, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
                "$encodedName=$value"
            }
            // When every param is reserved, the URL is returned without a dangling "?".
            if (segments.isEmpty()) return url
            // The query goes before any fragment, e.g. "/s#x" with a=1 gives "/s?a=1#x".
            val hashIndex = url.indexOf('#')
            val base = if (hashIndex >= 0) url.substring(0, hashIndex) else url
            val hash = if (hashIndex >= 0) url.substring(hashIndex) else ""
            val glue = if (base.contains("?")) "&" else "?"
            return base + glue + segments.joinToString("&") + hash
        }
    }
}

/** Keys a direct study URL never takes from the launch params. */
internal val DirectUrlParams: Set<String>
    get() = ReservedKeys.reservedKeys
