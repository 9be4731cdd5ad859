/*
 * Posts device facts and a list of study ids to the interview-statuses endpoint and turns the
 * outcome into a BridgeMessage. fetchStatuses resolves and checks the URL, builds the body, posts
 * it and maps the HTTP status. A 200 body goes through parseStatuses, which runs parseStatus on
 * each entry and wraps the resulting map in ProbeSuccess. Timeouts, transport errors, 408, 429,
 * status codes outside 400–499 other than 200, and a 200 body without a "statuses" object all
 * become NetworkError. A shared DEFAULT instance is exposed through a top-level property.
 */
package ai.dalsano.sdk.internal

import ai.dalsano.sdk.InterviewStatus
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class InterviewStatusRepository(
    private val http: HttpPoster = HttpPoster(),
    private val resolver: UrlResolver = UrlResolver(),
    private val env: Environment = Environment.DEFAULT,
) : InterviewStatusSource {
    override fun fetchStatuses(
        studyIds: List<String>,
        facts: DeviceFacts,
        config: DalsanoConfig,
    ): BridgeMessage {
        // A resolver result of null or a string that does not parse as a URL ends the call with
        // NetworkError, before any request is made.
        val url = resolver.buildMobileUrl(env, "api/v1/interview-statuses")
            ?.let { candidate -> runCatching { URL(candidate) }.getOrNull() }
            ?: return BridgeMessage.NetworkError
        // Only https, or plain http to local development hosts.
        val allowed =
            url.protocol.equals("https", ignoreCase = true) ||
                url.host?.lowercase()?.let { LOCAL_HOSTS.contains(it) } == true
        if (!allowed) return BridgeMessage.NetworkError

        val headers = mapOf("X-Api-Key" to config.apiKey)
        // The facts JSON gets a "study_ids" array added, so ids ["a","b"] are sent as
        // "study_ids":["a","b"] alongside the fact fields.
        val body =
            FactsPayloadBuilder(facts).toJson()
                .put("study_ids", JSONArray(studyIds))
                .toString()

        return when (val result = http.post(url, headers, body)) {
            HttpResult.Timeout -> BridgeMessage.NetworkError
            HttpResult.NetworkError -> BridgeMessage.NetworkError
            is HttpResult.Response -> when {
                result.status == 200 -> parseStatuses(result.body)
                result.status == 401 -> BridgeMessage.InvalidApiKey
                result.status == 403 -> BridgeMessage.BundleIdNotRegistered
                // 408 and 429 must be tested before the 4xx range check below, or they would come
                // back as Other instead of NetworkError.
                result.status == 408 -> BridgeMessage.NetworkError
                result.status == 429 -> BridgeMessage.NetworkError
                // Only a 400 whose JSON body has "code": "too_many_studies" becomes
                // TooManyStudies.
                result.status == 400 -> {
                    // A 400 body that is not JSON or has no "code" gives BadRequest.
                    val code = runCatching { JSONObject(result.body).optString("code") }.getOrNull()
                    if (code == "too_many_studies") BridgeMessage.TooManyStudies
                    else BridgeMessage.BadRequest
                }
                // Any other 4xx, such as 404, gives Other; anything else, such as 302 or 500,
                // falls through to NetworkError.
                result.status in CLIENT_ERROR_RANGE -> BridgeMessage.Other
                else -> BridgeMessage.NetworkError
            }
        }
    }

    private fun parseStatuses(body: String): BridgeMessage =
        try {
            // A missing or non-object "statuses" throws JSONException and yields NetworkError.
            val statuses = JSONObject(body).getJSONObject("statuses")
            val map =
                buildMap {
                    val keys = statuses.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // optJSONObject yields null when the value is not an object, so such
                        // entries, and those parseStatus rejects, are left out of the map instead
                        // of failing the whole response.
                        val parsed = parseStatus(statuses.optJSONObject(key))
                        if (parsed != null) put(key, parsed)
                    }
                }
            ProbeSuccess(map)
        } catch (_: JSONException) {
            BridgeMessage.NetworkError
        }

    private fun parseStatus(obj: JSONObject?): InterviewStatus? {
        obj ?: return null
        // A missing or empty "status" gives null, so the study is skipped.
        val status = obj.optString("status").ifEmpty { null } ?: return null
        val reason = obj.optString("reason").ifEmpty { null }
        // The reason is kept only for tech_rejected: status "tech_rejected" with reason "x"
        // becomes "tech_rejected:x", while other statuses ignore any reason.
        val wire = if (status == "tech_rejected" && reason != null) "$status:$reason" else status
        return InterviewStatus.fromWire(wire)
    }

    internal companion object {
        /**
         * Built with the default HttpPoster, UrlResolver and Environment.DEFAULT.
         */
        val DEFAULT = InterviewStatusRepository()
        private val CLIENT_ERROR_RANGE = 400..499
        private val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "10.0.2.2")
    }
}

/** The repository that Dalsano reads statuses through. */
internal val DefaultInterviewStatusRepository: InterviewStatusRepository
    get() = InterviewStatusRepository.DEFAULT
