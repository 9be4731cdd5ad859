/*
 * Keeps event reports as one JSON document {"reports":[...]} in a ReportingQueue, plus an
 * in-memory cache of the parsed list. Each public method holds a lock shared by all instances,
 * reads through loadReports (cache first, then disk), changes a copy and writes it back with
 * saveReports, which also refreshes the cache. Content that cannot be read as that document is
 * copied to the corrupt file and replaced with an empty list.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON persistence for the SDK's event reports, backed by [ReportingQueue].
 *
 * Access is serialized on a shared lock.
 */
internal class ReportStore(
    context: Context,
    scope: String,
    private val logSink: ReportingLogger,
) {
    private val storage = ReportingQueue(context, scope)
    private var cache: List<EventReport>? = null

    /** Appends [report], dropping the oldest rows beyond [MAX_PERSISTED_REPORTS]. */
    fun addReport(report: EventReport) = synchronized(LOCK) {
        val list = loadReports()
        list.add(report)
        // With 1000 rows stored, adding one gives 1001, so evictedCount is 1 and the row at index
        // 0, the oldest, is dropped.
        val evictedCount = (list.size - MAX_PERSISTED_REPORTS).coerceAtLeast(0)
        if (evictedCount > 0) {
            list.subList(0, evictedCount).clear()
        }
        saveReports(list)
        if (evictedCount > 0) {
            logSink.logEvicted(evictedCount)
        }
    }

    fun peekReports(count: Int): List<EventReport> = synchronized(LOCK) {
        // A negative count throws IllegalArgumentException; rows come back oldest first.
        require(count >= 0)
        loadReports().take(count)
    }

    /** Removes rows whose [EventReport.eventId] is one of [ids]; leaves others intact. */
    fun removeReports(ids: Set<String>) = synchronized(LOCK) {
        // An empty set returns without touching storage.
        if (ids.isEmpty()) return@synchronized
        val list = loadReports()
        val filtered = list.filterNot { ids.contains(it.eventId) }
        // Storage is rewritten only when at least one row matched.
        if (filtered.size != list.size) saveReports(filtered)
    }

    private fun loadReports(): MutableList<EventReport> {
        // A copy is returned so callers can change it without altering the cache.
        cache?.let { return it.toMutableList() }
        val raw = storage.readQueue()
            ?: run {
                cache = emptyList()
                return mutableListOf()
            }
        val array = try {
            JSONObject(raw).getJSONArray("reports")
        } catch (_: JSONException) {
            // Keep a copy of the unreadable content, then start over empty.
            runCatching { storage.writeQueue(storage.corruptFile, raw) }
            saveReports(emptyList())
            logSink.logRecovered()
            return mutableListOf()
        }
        val list = mutableListOf<EventReport>()
        for (i in 0 until array.length()) {
            // A row that fails ReportParser is skipped, so it is lost the next time the list is
            // saved.
            runCatching {
                val report = ReportParser.parseEvent(array.getJSONObject(i))
                list.add(report)
            }
        }
        cache = list
        return list.toMutableList()
    }

    private fun saveReports(list: List<EventReport>) {
        val array = JSONArray()
        list.forEach { report -> array.put(JSONObject(report.data.toString())) }
        val json = JSONObject().put("reports", array).toString()
        storage.writeQueue(storage.queueFile, json)
        cache = list.toList()
    }

    internal companion object {
        /**
         * Held in the companion object, so one lock serializes every ReportStore whatever its
         * scope.
         */
        private val LOCK = Any()
        private const val MAX_PERSISTED_REPORTS = 1000
    }
}
