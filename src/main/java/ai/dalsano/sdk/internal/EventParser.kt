/*
 * Turns one event JSON object into a ReportEvent holding its id and full text, after checking that
 * six required fields exist.
 */
package ai.dalsano.sdk.internal

import org.json.JSONObject

internal object EventParser {
    @Suppress("UnusedPrivateMember") // required-field presence is the validation
    fun parseEvent(json: JSONObject): ReportEvent {
        val eventId = json.getString("event_id")
        json.getString("event_name")
        json.getString("event_ts")
        json.getLong("sequence_number")
        json.getString("network")
        json.getString("config_id")
        // Any extra keys stay in the stored text, since the whole object is serialized.
        return ReportEvent(eventId, json.toString())
    }
}
