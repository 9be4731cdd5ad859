/*
 * Builds one JSON event report, gives it a persisted sequence number, logs it and adds it to the
 * report queue. record first takes and advances the sequence under GuardedValue.lock. It then
 * gathers the id, timestamp, dimensions, network type and config id, and rejects key collisions.
 * Finally it merges everything into one JSON string wrapped in an EventReport.
 */
package ai.dalsano.sdk.internal

import java.io.IOException
import java.time.Instant
import java.util.UUID
import org.json.JSONObject

internal class EventRecorder(
    val sequenceStore: GuardedValue,
    val queue: ReportStore,
    private val networkProvider: NetworkProvider,
    private val configIdProvider: () -> String,
    private val logSink: ReportingLogger,
) {
    companion object {
        fun newEventId(): String = UUID.randomUUID().toString()
    }

    val clock: () -> Instant = ClockSource
    val eventIdProvider: () -> String = { newEventId() }

    fun record(
        eventName: String,
        dimensionProvider: () -> JSONObject,
        payload: JSONObject,
        instant: Instant?,
    ): EventReport {
        // The next value is committed before this one is returned, so a failed commit throws
        // IOException and no report is built. A missing stored value starts at 1: the first report
        // gets 1 and 2 is stored.
        val seq = synchronized(GuardedValue.lock) {
            val store = sequenceStore.backing
            val current = store.reportingSequence ?: 1L
            require(current >= 1 && current < Long.MAX_VALUE)
            val committed = store.prefs.edit()
                .putString("reportingSequenceInstallId", store.installId)
                .putLong("reportingSequenceNext", current + 1)
                .commit()
            if (!committed) throw IOException("Could not persist reporting sequence")
            current
        }

        val id = eventIdProvider()
        val ts = InstantFormatting.instantFormatter.format(instant ?: clock())
        val dimensions = dimensionProvider()
        val network = networkProvider.invoke()
        val config = configIdProvider()

        val dimensionKeys = dimensions.keys().asSequence().toSet()
        // Dimension and payload keys may not reuse EventReport.KNOWN_KEYS or each other; any clash
        // throws IllegalArgumentException before anything is queued.
        require(dimensionKeys.none { it in EventReport.KNOWN_KEYS })
        val payloadKeys = payload.keys().asSequence().toSet()
        require(payloadKeys.none { it in EventReport.KNOWN_KEYS })
        require(payloadKeys.intersect(dimensionKeys).isEmpty())

        val obj = JSONObject()
            .put("event_id", id)
            .put("event_name", eventName)
            .put("event_ts", ts)
            .put("sequence_number", seq)

        for (key in dimensions.keys()) {
            obj.put(key, dimensions.get(key))
        }
        obj.put("network", network.type)
        obj.put("config_id", config)
        for (key in payload.keys()) {
            obj.put(key, payload.get(key))
        }

        val report = EventReport(eventId = id, data = obj.toString())
        logSink.logReport(report)
        queue.addReport(report)
        return report
    }
}
