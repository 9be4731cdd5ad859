package ai.dalsano.sdk.internal

import ai.dalsano.sdk.InterviewStatus
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fetches interview statuses from `api/v1/interview-statuses`. A 200 response parses into a
 * [SyncSuccess] map; 4xx yields [FetchResult.Rejected]; any other status, transport errors, an
 * unparseable body and a URL that is neither HTTPS nor a local host yield [FetchResult.Skipped].
 */
internal class InterviewStatusClient : StatusSource {

    private val http = HttpClient()
    private val resolver = UrlBuilder()
    private val env = Environment.DEFAULT

    @Suppress("MagicNumber")
    override fun fetchStatuses(
        studyIds: List<String>,
        facts: DeviceFacts,
        config: DalsanoConfig
    ): FetchResult {
        // A null base URL and a string that java.net.URL rejects both end in Skipped before any
        // payload is built.
        val url = resolver.buildBaseUrl(env, "api/v1/interview-statuses")
            ?.let { runCatching { URL(it) }.getOrNull() }
            ?: return FetchResult.Skipped

        val secure = url.protocol.equals("https", ignoreCase = true)
        val isLocal = url.host?.lowercase() in LOCAL_HOSTS
        if (!secure && !isLocal) return FetchResult.Skipped

        val headers = mapOf("X-Api-Key" to config.apiKey)
        val body = FactsPayloadBuilder(facts).toJson().put("study_ids", JSONArray(studyIds))
            .toString()

        return when (val response = http.post(url, headers, body)) {
            is HttpFailure -> FetchResult.Skipped // transport error
            is HttpResponse -> when (response.status) {
                // A body that fails to parse is skipped, never a state change.
                200 -> {
                    // A non-JSON body or a missing "statuses" object throws JSONException, which
                    // becomes null and then Skipped. A single entry that is not an object or has
                    // no status is dropped without failing the whole map.
                    val map = try {
                        val statuses = JSONObject(response.body).getJSONObject("statuses")
                        statuses.keys().asSequence()
                            .mapNotNull { id ->
                                parseStatus(statuses.optJSONObject(id))?.let { id to it }
                            }
                            .toMap()
                    } catch (error: JSONException) {
                        null
                    }
                    if (map != null) SyncSuccess(map) else FetchResult.Skipped
                }
                // 4xx: the status server rejected this payload.
                in STATUS_ERROR_RANGE -> FetchResult.Rejected
                // Anything else is skipped.
                else -> FetchResult.Skipped
            }
        }
    }

    companion object {
        /** A client using the default HTTP client, URL builder and environment. */
        val default = InterviewStatusClient()

        /**
         * Only 4xx yields Rejected. 5xx, 3xx and other non-200 codes fall through to Skipped.
         */
        private val STATUS_ERROR_RANGE = 400..499
        private val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "10.0.2.2")

        private fun parseStatus(obj: JSONObject?): InterviewStatus? {
            if (obj == null) return null
            val status = obj.optString("status")
            if (status.isEmpty()) return null
            // optString returns "" for a missing key, so a missing or empty reason both become
            // null. {"status":"tech_rejected","reason":"x"} gives "tech_rejected:x"; without a
            // reason the wire form is just "tech_rejected".
            val reason = obj.optString("reason").ifEmpty { null }
            // Canonical wire form: tech_rejected carries its reason colon-joined.
            val wire = if (status == "tech_rejected" && reason != null) "$status:$reason" else status
            return InterviewStatus.fromWire(wire)
        }
    }
}
