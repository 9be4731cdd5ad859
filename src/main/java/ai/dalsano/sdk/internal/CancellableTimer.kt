package ai.dalsano.sdk.internal

/**
 * Single-shot timer with cancel and restart semantics.
 *
 * Restart cancels the previous arm and starts a fresh 10-second window.
 * Cancel disarms without firing. The callback is posted to the main thread
 * through android.os.Handler; where that class is unavailable, falls back
 * to a daemon thread.
 */
internal class CancellableTimer(
    private val schedule: DelayedScheduler = defaultScheduler,
) {

    private var pendingCancel: PendingTask? = null
    private var fired = false
    private var window = 0

    /**
     * Cancels any previous arm and starts a fresh 10-second window. On expiry
     * the callback runs at most once.
     */
    @Synchronized
    fun restart(onFire: Runnable) {
        // Cancel before re-arming so an older window cannot fire after a restart.
        pendingCancel?.cancel()
        // Reset so the new window may fire even if the previous one already did.
        fired = false
        val armed = ++window
        pendingCancel = schedule.schedule(10_000L) {
            // Check-and-set under the timer lock keeps firing to at most once per window, and
            // onFire runs outside the lock.
            val shouldFire = synchronized(this) {
                // An older window whose callback was already running when restart took the lock.
                if (armed != window) return@synchronized false
                if (fired) false else { fired = true; true }
            }
            if (shouldFire) {
                onFire.run()
            }
        }
    }

    /**
     * Disarms any pending window without firing the callback.
     */
    @Synchronized
    fun cancel() {
        pendingCancel?.cancel()
        pendingCancel = null
    }

    private companion object {

        val defaultScheduler: DelayedScheduler = DelayedScheduler { delayMs, work ->
            scheduleDelayed(delayMs, work)
        }

        fun scheduleDelayed(delayMs: Long, work: Runnable): PendingTask {
            try {
                // Android classes are looked up by reflection, so this also loads on a plain JVM
                // without them.
                val handlerClass = Class.forName("android.os.Handler")
                val looperClass = Class.forName("android.os.Looper")
                val mainLooper = looperClass.getMethod("getMainLooper").invoke(null)
                val handlerCtor = handlerClass.getConstructor(looperClass)
                val mainHandler = handlerCtor.newInstance(mainLooper)
                val postDelayed = handlerClass.getMethod(
                    "postDelayed",
                    Runnable::class.java,
                    Long::class.javaPrimitiveType,
                )
                val removeCallbacks = handlerClass.getMethod(
                    "removeCallbacks",
                    Runnable::class.java,
                )
                postDelayed.invoke(mainHandler, work, delayMs)
                // Removing the same Runnable instance unposts it if it has not run yet.
                return PendingTask {
                    removeCallbacks.invoke(mainHandler, work)
                }
            } catch (_: Throwable) {
                // The fallback sleeps on a daemon thread, and an interrupt before the delay ends
                // skips the work.
                val thread = Thread {
                    try {
                        Thread.sleep(delayMs)
                        work.run()
                    } catch (_: InterruptedException) {
                    }
                }
                thread.isDaemon = true
                thread.start()
                return PendingTask { thread.interrupt() }
            }
        }
    }
}
