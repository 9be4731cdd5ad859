/*
 * Posts the client context as JSON with the API key header and turns the reply into an
 * AudienceResult. The request is only sent if the endpoint uses HTTPS or its host is in the listed
 * local hosts. A 200 reply yields AudienceFound only when its body has a non-empty string
 * audience_source_id. A 401 or 403 reply maps to its shared instance. Transport failures,
 * unparsable bodies and any other status all become AudienceUnresolved.
 */
package ai.dalsano.sdk.internal

import java.net.URL
import org.json.JSONException
import org.json.JSONObject

internal class AudienceResolver(private val http: HttpClient) {
    fun resolveAudience(endpoint: URL, apiKey: String, clientContext: JSONObject): AudienceResult {
        // Refused endpoints return before any request is made, so the API key is not sent to them.
        if (!endpoint.isHttpsOrLocalHost()) {
            return AudienceUnresolved
        }

        return when (val response = http.post(endpoint, mapOf("X-Api-Key" to apiKey), clientContext.toString())) {
            is HttpFailure -> AudienceUnresolved
            is HttpResponse -> {
                when (response.status) {
                    200 -> {
                        val audienceSourceId = try {
                            // A missing key makes get throw JSONException, which is caught. A
                            // non-string value, such as a number or JSON null, becomes null
                            // through as? String.
                            JSONObject(response.body).get("audience_source_id") as? String
                        } catch (_: JSONException) {
                            null
                        }
                        // An empty id is treated like a missing one. For example,
                        // {"audience_source_id":""} yields AudienceUnresolved rather than
                        // AudienceFound.
                        audienceSourceId?.takeIf { it.isNotEmpty() }?.let(::AudienceFound) ?: AudienceUnresolved
                    }
                    401 -> AudienceUnauthorized.INSTANCE
                    403 -> AudienceForbidden.INSTANCE
                    else -> AudienceUnresolved
                }
            }
        }
    }

    companion object {
        /**
         * Host matching is case-insensitive because the URL host is lowercased first. These hosts
         * are accepted even over plain http.
         */
        private val localHosts = setOf("localhost", "127.0.0.1", "10.0.2.2")

        private fun URL.isHttpsOrLocalHost(): Boolean =
            protocol.equals("https", ignoreCase = true) || host?.lowercase() in localHosts
    }
}
