package ai.dalsano.sdk.internal

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Owns the offline reports file and its in-memory cache.
 *
 * [takeReports] and [removeReports] hold a monitor shared by all instances. The in-memory cache
 * is loaded lazily and replaced whenever the file is written. The on-disk format is
 * `{"reports":[<event>, <event>, ...]}`.
 *
 * Each write re-serializes and rewrites the whole file.
 */
internal class ReportQueue(
    context: Context,
    scope: String,
    private val logSink: ReportingLogger
) {

    private val storage = ReportingQueueStore(context, scope)

    /**
     * null means the queue is not loaded yet. A missing file caches an empty list, so the store is
     * not read again.
     */
    private var cachedReports: List<ReportEvent>? = null

    fun takeReports(count: Int): List<ReportEvent> =
        synchronized(lock) {
            // A negative count throws IllegalArgumentException. A count above the queue size
            // returns every event.
            require(count >= 0)
            loadReports().take(count)
        }

    // Removes the events whose ids are in [eventIds], rewriting the file only when
    // one was actually present.
    fun removeReports(eventIds: Set<String>): Unit =
        synchronized(lock) {
            // An empty id set returns before the store is touched.
            if (eventIds.isEmpty()) return
            val reports = loadReports()
            val kept = reports.filterNot { it.eventId in eventIds }
            if (kept.size != reports.size) saveReports(kept)
        }

    // Returns a fresh, caller-owned list; the internal cache is never exposed.
    fun loadReports(): MutableList<ReportEvent> {
        cachedReports?.let { return it.toMutableList() }
        val raw = storage.readQueue()
        if (raw == null) {
            cachedReports = emptyList()
            return mutableListOf()
        }
        val reports = try {
            val array = JSONObject(raw).getJSONArray("reports")
            buildList<ReportEvent> {
                for (index in 0 until array.length()) {
                    // A single malformed event is dropped silently. Only an unreadable outer
                    // object or a missing "reports" array triggers quarantine.
                    val event = runCatching { EventParser.parseEvent(array.getJSONObject(index)) }
                        .getOrNull()
                    if (event != null) add(event)
                }
            }
        } catch (error: JSONException) {
            // Quarantine the unreadable payload, then persist an empty queue so the next load
            // does not quarantine it again.
            runCatching { storage.writeQueue(storage.corruptQueueFile, raw) }
            // A failed quarantine write does not stop this reset, which also sets the cache to
            // empty.
            saveReports(emptyList())
            logSink.logRecovered()
            return mutableListOf()
        }
        cachedReports = reports
        return reports.toMutableList()
    }

    fun saveReports(reports: List<ReportEvent>) {
        val array = JSONArray()
        // Each event is written back from its full stored JSON, including fields outside
        // knownKeys.
        reports.forEach { array.put(JSONObject(it.json)) }
        val payload = JSONObject().put("reports", array)
        storage.writeQueue(storage.queueFile, payload.toString())
        // The cache is replaced only after the write returns. If writeQueue throws, the cache
        // keeps its old contents.
        cachedReports = reports.toList()
    }

    /**
     * The lock lives in the companion, so queues for different scopes also serialize against each
     * other.
     */
    private companion object {
        // One monitor shared by all instances.
        private val lock = Any()
    }
}
