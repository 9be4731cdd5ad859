/*
 * Batches recorded events and uploads them from a report queue. Each enqueue records the event,
 * opens a 45 s window at the first event and restarts an 8 s quiet timer, and whichever timer
 * fires first calls flush. flush sends up to 100 reports on the transport executor and hands the
 * result back to the scheduler. Accepted or rejected ids are removed there and the next batch is
 * tried, while failures back off. start must run before enqueue schedules anything.
 */
package ai.dalsano.sdk.internal

import java.time.Instant
import kotlin.math.min
import org.json.JSONObject

internal class ReportingUploader(
    private val recorder: EventRecorder,
    private val queue: ReportStore,
    private val sender: ReportUploader,
    internal val scheduler: ReportingScheduler,
    internal val transportExecutor: ReportingTransport,
    private val networkMonitor: NetworkMonitor,
    private val lifecycleMonitor: AdmissionGate,
    private val jitter: RandomSource,
    private val logSink: ReportingLogger,
    private val elapsedRealtimeMs: () -> Long = { System.nanoTime() / 1_000_000 }
) {
    private var sendTimer: Registration? = null
    private var expiryTimer: Registration? = null
    private var retryTimer: Registration? = null
    private var windowStartMs: Long? = null
    private var failureCount = 0
    private var sending = false
    private var pendingFlush = false
    private var started = false
    internal var closed = false

    fun start() {
        synchronized(this) {
            if (started || closed) return
            started = true
        }
        networkMonitor.subscribe(FlushOnReconnect(this))
        // Closed is checked again after each registration, so a close during start releases what
        // was already registered.
        if (stopIfClosed()) return
        lifecycleMonitor.submitBackground(FlushOnBackground(this))
        if (stopIfClosed()) return
        scheduler.submit {
            startupFlush()
        }
    }

    fun enqueue(
        eventName: String,
        dimensionProvider: () -> JSONObject,
        payload: JSONObject,
        timestamp: Instant?
    ) {
        if (synchronized(this) { closed }) return
        // A failing record is logged and dropped without scheduling a flush.
        val recorded = runCatching {
            recorder.record(eventName, dimensionProvider, payload, timestamp)
        }.onFailure { logSink.recordError() }
        if (recorded.isFailure) return
        // Before start, events are only recorded, and startupFlush finds them in the queue later.
        val shouldSchedule = synchronized(this) { started && !closed }
        if (!shouldSchedule) return
        scheduler.submit {
            markWindowStart()
            scheduleFlush()
        }
    }

    fun markWindowStart() {
        // Only the first event of a window sets its start, so later events cannot push the 45 s
        // limit back.
        if (windowStartMs != null) return
        windowStartMs = elapsedRealtimeMs()
        scheduleExpiry()
    }

    fun scheduleFlush() {
        // Restarting the timer on each call makes the flush run 8 s after the last enqueue.
        sendTimer?.cancel()
        sendTimer = scheduler.schedule(8_000) {
            sendTimer = null
            flush()
        }
    }

    fun scheduleExpiry() {
        if (expiryTimer != null) return
        val startMs = windowStartMs ?: return
        // For a window opened 30 s ago the timer gets 15 000 ms. Past 45 s the delay is coerced to
        // 0 and the timer fires at once.
        val remainingMs = 45_000 - (elapsedRealtimeMs() - startMs)
        expiryTimer = scheduler.schedule(remainingMs.coerceAtLeast(0L)) {
            expiryTimer = null
            flush()
        }
    }

    fun flush() {
        // A flush asked for during a send is deferred, and a failed send then flushes again
        // instead of backing off.
        if (sending) {
            pendingFlush = true
            return
        }
        sendTimer?.cancel()
        sendTimer = null
        expiryTimer?.cancel()
        expiryTimer = null
        retryTimer?.cancel()
        retryTimer = null
        // Reports are only peeked here, and they leave the queue only when the result handler
        // removes them.
        val events = runCatching { queue.peekReports(100) }
            .onFailure { logSink.recordError() }
            .getOrElse {
                scheduleRetry()
                return
            }
        if (events.isEmpty()) {
            sendTimer?.cancel()
            sendTimer = null
            expiryTimer?.cancel()
            expiryTimer = null
            retryTimer?.cancel()
            retryTimer = null
            windowStartMs = null
            failureCount = 0
            pendingFlush = false
            return
        }
        sending = true
        val queued = transportExecutor.submit {
            val result = runCatching { sender.send(events) }.getOrDefault(Failure)
            scheduler.submit { handleSendResult(result) }
        }
        // If the executor refuses the task, sending is cleared and a retry is scheduled unless the
        // uploader is closed.
        if (queued) return
        sending = false
        if (synchronized(this) { closed }) return
        scheduleRetry()
    }

    // Runs after a batch is removed. An empty queue resets the window and backoff, and otherwise
    // the next batch is flushed at once.
    fun flushNext() {
        val events = runCatching { queue.peekReports(1) }
            .onFailure { logSink.recordError() }
            .getOrElse {
                scheduleRetry()
                return
            }
        if (events.isEmpty()) {
            sendTimer?.cancel()
            sendTimer = null
            expiryTimer?.cancel()
            expiryTimer = null
            retryTimer?.cancel()
            retryTimer = null
            windowStartMs = null
            failureCount = 0
            pendingFlush = false
            return
        }
        flush()
    }

    // Exponential backoff from 5 s, capped at 300 s, with a random delay up to that bound.
    fun scheduleRetry() {
        var base = 5_000L
        // A failureCount of 0 gives 5 000 and 3 gives 40 000. At 6 or more the doubling reaches
        // 320 000, which is capped to 300 000.
        repeat(min(failureCount, 6)) { base = min(base * 2, 300_000L) }
        failureCount += 1
        // The count rises after the bound is taken, so the first retry draws from 0 to 5 000 ms
        // inclusive.
        val delayMs = jitter.random.nextLong(0L, base + 1L)
        logSink.logRetry(delayMs)
        retryTimer = scheduler.schedule(delayMs) {
            retryTimer = null
            flush()
        }
    }

    fun stopIfClosed(): Boolean {
        val isClosed = synchronized(this) { closed }
        if (!isClosed) return false
        release()
        return true
    }

    fun release() {
        networkMonitor.unregister()
        synchronized(networkMonitor) {
            networkMonitor.listener = null
        }
        lifecycleMonitor.observer.detach()
    }

    // Peeking one report checks for events left from before start. If any exist, a window opens
    // and they are flushed at once.
    private fun startupFlush() {
        val events = runCatching { queue.peekReports(1) }
            .onFailure { logSink.recordError() }
            .getOrElse {
                scheduleRetry()
                return
            }
        if (events.isNotEmpty()) {
            markWindowStart()
            flush()
        }
    }

    private fun handleSendResult(result: SendResult) {
        sending = false
        if (synchronized(this) { closed }) return
        val pending = pendingFlush
        pendingFlush = false
        when (result) {
            is Accepted -> {
                val acknowledged = runCatching {
                    queue.removeReports(result.eventIds)
                }.onFailure { logSink.recordError() }.isSuccess
                // If removal fails, a retry is scheduled and failureCount is not reset.
                if (!acknowledged) {
                    scheduleRetry()
                    return
                }
                failureCount = 0
                flushNext()
            }

            is Permanent -> {
                val handled = runCatching {
                    queue.removeReports(result.eventIds)
                }.onFailure { logSink.recordError() }.isSuccess
                if (!handled) {
                    scheduleRetry()
                    return
                }
                // The log gets the number of dropped ids and the status, which may be null.
                logSink.logDropped(result.eventIds.size, result.status)
                failureCount = 0
                flushNext()
            }

            // A flush requested during the send runs now, and otherwise the retry backoff grows.
            Failure -> if (pending) flush() else scheduleRetry()
        }
    }
}
