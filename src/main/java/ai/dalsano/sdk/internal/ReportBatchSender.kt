/*
 * Sends report events as one JSON batch and turns the HTTP outcome into an upload result. First
 * send refuses insecure endpoints. Then it takes reports in order until it hits the count or byte
 * limit, and posts the batch with the API key header. Next handleResponse sorts the outcome by
 * status, and for a 400 reply badRequest narrows the rejection to the listed events.
 */
package ai.dalsano.sdk.internal

import java.net.URL
import java.util.Locale
import org.json.JSONObject

internal class ReportBatchSender(
    private val http: HttpClient,
    private val endpoint: URL,
    private val apiKey: String,
) {

    fun send(reports: List<ReportEvent>): UploadResult {
        require(reports.isNotEmpty())
        // Plain HTTP is only accepted for local development hosts.
        val host = endpoint.host?.lowercase(Locale.ROOT)
        val secure = endpoint.protocol.equals("https", ignoreCase = true) ||
            (host != null && ALLOWED_HOSTS.contains(host))
        if (!secure) return UploadSkipped

        val selected = mutableListOf<ReportEvent>()
        // The size starts with the wrapper bytes, and each report after the first adds one comma.
        // For example, two reports of 100 bytes give 14, then 114, then 215.
        var size = HEADER_LENGTH + FOOTER_LENGTH
        for (report in reports.take(MAXIMUM_BATCH_REPORTS)) {
            val separator = if (selected.isEmpty()) 0 else 1
            val next = size + separator + report.sizeInBytes
            // The loop stops at the first report that does not fit and does not try later, smaller
            // ones.
            if (next > MAXIMUM_BATCH_BYTES) break
            selected.add(report)
            size = next
        }
        val body = buildBatchBody(selected)
        // If even the first report is too large, only its event is rejected, and no status is
        // given.
        if (selected.isEmpty()) return UploadRejected(setOf(reports.first().eventId), null)

        val eventIds = selected.map { it.eventId }.toSet()
        return when (val response = http.post(endpoint, mapOf("X-Api-Key" to apiKey), body)) {
            is HttpResponse -> handleResponse(response, selected, eventIds)
            HttpFailure -> UploadSkipped
        }
    }

    private fun handleResponse(
        response: HttpResponse,
        selected: List<ReportEvent>,
        eventIds: Set<String>,
    ): UploadResult = when (val status = response.status) {
        202 -> UploadAccepted(eventIds)
        // Timeouts, throttling, server errors and unexpected statuses are skipped instead of being
        // accepted or rejected.
        408, 429 -> UploadSkipped
        in 500..599 -> UploadSkipped
        400 -> badRequest(response.body, selected, eventIds)
        in 400..499 -> UploadRejected(eventIds, status)
        else -> UploadSkipped
    }

    private fun badRequest(
        body: String,
        selected: List<ReportEvent>,
        eventIds: Set<String>,
    ): UploadResult {
        // A body that cannot be parsed gives null here, which rejects the whole batch.
        val json = runCatching { JSONObject(body) }.getOrNull()
        val invalid = if (json?.optString("code") == "bad_request") {
            // If the index list is missing, the whole batch is rejected.
            val indexes = json.optJSONArray("invalid_report_indexes") ?: return UploadRejected(eventIds, 400)
            buildSet {
                for (index in 0 until indexes.length()) {
                    val value = indexes.opt(index)
                    // Entries that are not integers, or that fall outside the selected range, are
                    // ignored. For example, [1, "x", 7] with three reports rejects only report 1.
                    // If no entry is valid, the whole batch is rejected.
                    val numericIndex = value as? Int ?: continue
                    if (numericIndex in selected.indices) add(selected[numericIndex].eventId)
                }
            }.takeIf { it.isNotEmpty() }
        } else {
            null
        }
        return if (invalid == null) {
            UploadRejected(eventIds, 400)
        } else {
            UploadRejected(invalid, 400)
        }
    }

    private companion object {
        const val MAXIMUM_BATCH_REPORTS = 100

        const val MAXIMUM_BATCH_BYTES = 524288

        val HEADER_LENGTH = """{"reports":[""".toByteArray(Charsets.UTF_8).size

        val FOOTER_LENGTH = "]}".toByteArray(Charsets.UTF_8).size

        fun buildBatchBody(reports: List<ReportEvent>): String =
            reports.joinToString(separator = ",", prefix = """{"reports":[""", postfix = "]}") { it.json }

        val ALLOWED_HOSTS = setOf("localhost", "127.0.0.1", "10.0.2.2")
    }
}
