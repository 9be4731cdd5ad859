package ai.dalsano.sdk.internal

import java.net.URL

/**
 * Runs the handshake: posts the API key and the device facts to the audience-source endpoint and
 * turns the answer into the [Action] that Dalsano applies.
 */
internal class HandshakeTransport(
    private val fetcher: AudienceSourceFetcher = AudienceSourceFetcher(HttpPoster()),
    private val resolver: UrlResolver = UrlResolver(),
) {
    fun handshake(apiKey: String, facts: DeviceFacts): Action {
        val endpoint = resolver.buildMobileUrl(Environment.DEFAULT, "api/v1/audience-source")
            ?.let { runCatching { URL(it) }.getOrNull() }
            ?: return RetryAction.INSTANCE
        return when (val route = fetcher.fetchAudienceSource(endpoint, apiKey, FactsPayloadBuilder(facts).toJson())) {
            is AudienceSuccess -> HandshakeAccepted(route.audienceSourceId)
            is SettingsRoute -> BackAction.INSTANCE
            is HomeRoute -> DismissAction.INSTANCE
            is StudyRoute -> CloseAction.INSTANCE
            is ReviewRoute -> RetryAction.INSTANCE
            // A timeout, a server error or an answer without an id: the next gate tries again.
            else -> ReloadAction.INSTANCE
        }
    }

    companion object {
        /** The transport every init() uses. */
        val DEFAULT: HandshakeTransport
            get() = Singletons.sdkHelper
    }
}
