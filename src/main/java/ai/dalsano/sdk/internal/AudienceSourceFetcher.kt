package ai.dalsano.sdk.internal

import java.net.URL
import org.json.JSONException
import org.json.JSONObject

internal class AudienceSourceFetcher(
    private val http: HttpPoster,
) {

    fun fetchAudienceSource(endpoint: URL, apiKey: String, clientContext: JSONObject): AudienceSourceResult {
        // Only https, or plain http to local development hosts.
        val allowed =
            endpoint.protocol.equals("https", ignoreCase = true) ||
                endpoint.host?.lowercase()?.let { LOCAL_HOSTS.contains(it) } == true
        if (!allowed) return AudienceSourceUnavailable

        val headers = mapOf("X-Api-Key" to apiKey)
        val body = clientContext.toString()

        // A network error leads to AudienceSourceNetworkError, while a timeout leads to AudienceSourceUnavailable.
        return when (val result = http.post(endpoint, headers, body)) {
            HttpResult.Timeout -> AudienceSourceUnavailable
            HttpResult.NetworkError -> AudienceSourceNetworkError.INSTANCE
            is HttpResult.Response -> when {
                result.status == 200 -> {
                    val id = try {
                        // A missing key throws JSONException. Only a non-empty string counts as an
                        // id, and any other value falls back to AudienceSourceUnavailable.
                        JSONObject(result.body).get("audience_source_id").let { raw ->
                            if (raw is String && raw.isNotEmpty()) raw else null
                        }
                    } catch (_: JSONException) {
                        null
                    }
                    if (id != null) AudienceSuccess(id) else AudienceSourceUnavailable
                }
                result.status == 401 -> AudienceSourceUnauthorized.INSTANCE
                result.status == 403 -> AudienceSourceForbidden.INSTANCE
                // These must come before the 4xx range check, which would otherwise turn them into
                // AudienceSourceRejected.
                result.status == 408 || result.status == 429 -> AudienceSourceUnavailable
                result.status in CLIENT_ERROR_RANGE -> AudienceSourceRejected.INSTANCE
                else -> AudienceSourceUnavailable
            }
        }
    }

    private companion object {
        val CLIENT_ERROR_RANGE = 400..499
        val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "10.0.2.2")
    }
}
