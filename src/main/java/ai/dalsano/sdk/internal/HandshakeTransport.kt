/*
 * Builds the audience-source URL for the default environment and posts the key and
 * FactsPayloadBuilder's JSON through AudienceSourceFetcher. It then maps each typed answer to a
 * verdict singleton, or to HandshakeAccepted with the source id.
 */
package ai.dalsano.sdk.internal

import java.net.URL

/**
 * Runs the handshake: posts the API key and the device facts to the audience-source endpoint and
 * turns the answer into the [HandshakeVerdict] that Dalsano applies.
 */
internal class HandshakeTransport(
    private val fetcher: AudienceSourceFetcher = AudienceSourceFetcher(HttpPoster()),
    private val resolver: UrlResolver = UrlResolver(),
) {
    fun handshake(apiKey: String, facts: DeviceFacts): HandshakeVerdict {
        // If the resolver cannot build a URL, or java.net.URL rejects it, the result is
        // UnexpectedVerdict and no request is sent.
        val endpoint = resolver.buildMobileUrl(Environment.DEFAULT, "api/v1/audience-source")
            ?.let { runCatching { URL(it) }.getOrNull() }
            ?: return UnexpectedVerdict.INSTANCE
        // Example: an unauthorized answer becomes InvalidApiKeyVerdict.INSTANCE.
        return when (val route = fetcher.fetchAudienceSource(endpoint, apiKey, FactsPayloadBuilder(facts).toJson())) {
            is AudienceSuccess -> HandshakeAccepted(route.audienceSourceId)
            is AudienceSourceUnauthorized -> InvalidApiKeyVerdict.INSTANCE
            is AudienceSourceForbidden -> BundleIdNotRegisteredVerdict.INSTANCE
            is AudienceSourceNetworkError -> NetworkErrorVerdict.INSTANCE
            is AudienceSourceRejected -> UnexpectedVerdict.INSTANCE
            // A timeout, a server error or an answer without an id: the next gate tries again.
            else -> TimeoutVerdict.INSTANCE
        }
    }
}
