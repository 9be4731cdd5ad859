package ai.dalsano.sdk.internal

import org.json.JSONObject

/**
 * Parses a stored event object into an [EventReport].
 *
 * The fields `event_id`, `event_name`, `event_ts`, `sequence_number`,
 * `network` and `config_id` must be present.
 */
internal object ReportParser {

    fun parseEvent(json: JSONObject): EventReport {
        val eventId = json.getString("event_id")
        // The values are unused. Each call throws JSONException when its field is missing, so
        // these act only as presence checks.
        json.getString("event_name")
        json.getString("event_ts")
        json.getLong("sequence_number")
        json.getString("network")
        json.getString("config_id")
        return EventReport(eventId, json.toString())
    }
}
