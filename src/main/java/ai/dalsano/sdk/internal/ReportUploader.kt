/*
 * Posts queued event reports as one JSON body and maps the HTTP outcome to a SendResult. send
 * refuses non-HTTPS endpoints whose host is not in the local set. It packs an in-order prefix of
 * the list within count and byte limits and posts it with the API key header. The outcome becomes
 * Accepted, retryable Failure, or Permanent with the event ids to drop.
 */
package ai.dalsano.sdk.internal

import java.net.URL
import java.util.Locale
import org.json.JSONObject

internal class ReportUploader(
    private val http: HttpPoster,
    private val endpoint: URL,
    private val apiKey: String,
) {
    companion object {
        fun payloadOf(report: EventReport): String = report.json

        fun buildBody(list: ArrayList<EventReport>): String =
            list.joinToString(",", "{\"reports\":[", "]}") { payloadOf(it) }

        private val allowedHosts = setOf("localhost", "127.0.0.1", "10.0.2.2")
        private val PREFIX_LENGTH = "{\"reports\":[".toByteArray(Charsets.UTF_8).size
        private val SUFFIX_LENGTH = "]}".toByteArray(Charsets.UTF_8).size
    }

    fun send(reports: List<EventReport>): SendResult {
        require(reports.isNotEmpty())
        // Plain HTTP is allowed only when the host is in allowedHosts. Any other non-HTTPS
        // endpoint returns Failure and nothing is sent.
        val allow = endpoint.protocol.equals("https", ignoreCase = true) ||
                endpoint.host?.lowercase(Locale.ROOT)?.let { it in allowedHosts } == true
        if (!allow) return Failure

        // Reports are taken in order until 100 are taken or the body would exceed 512 KiB. With a
        // 12-byte prefix and a 2-byte suffix, two 100-byte reports total 12+2+100+1+100 = 215.
        var byteTotal = PREFIX_LENGTH + SUFFIX_LENGTH
        var batch = ArrayList<EventReport>()
        for (report in reports.take(100)) {
            val separatorLen = if (batch.isEmpty()) 0 else 1
            val proposed = byteTotal + separatorLen + report.byteLength
            if (proposed > 512 * 1024) break
            batch.add(report)
            byteTotal = proposed
        }
        val body = buildBody(batch)
        // The batch is empty only when the first report alone exceeds the byte limit; that
        // report's id comes back as Permanent with a null status, and nothing is posted.
        if (batch.isEmpty()) {
            return Permanent(
                setOf(reports.first().eventId),
                null,
            )
        }
        val sent = LinkedHashSet<String>()
        for (r in batch) sent.add(r.eventId)
        return when (val response = http.post(endpoint, mapOf("X-Api-Key" to apiKey), body)) {
            is Response -> when (response.status) {
                202 -> Accepted(sent)
                408, 429 -> Failure
                in 500..599 -> Failure
                // A 400 narrows the drop set only when its body parses with code bad_request and
                // lists integer indexes inside the batch; otherwise every sent id is Permanent.
                400 -> {
                    val parsed = try {
                        JSONObject(response.body)
                    } catch (_: Throwable) {
                        null
                    }
                    if (parsed == null || parsed.optString("code") != "bad_request") {
                        return Permanent(sent, 400)
                    }
                    val indexes = parsed.optJSONArray("invalid_report_indexes")
                        ?: return Permanent(sent, 400)
                    val invalid = LinkedHashSet<String>()
                    for (i in 0 until indexes.length()) {
                        val index = indexes.opt(i)
                        if (index !is Int || index < 0 || index >= batch.size) continue
                        invalid.add(batch[index].eventId)
                    }
                    if (invalid.isEmpty()) Permanent(sent, 400) else Permanent(invalid, 400)
                }
                in 400..499 -> Permanent(sent, response.status)
                else -> Failure
            }
            HttpResult.Timeout, HttpResult.NetworkError -> Failure
        }
    }
}
