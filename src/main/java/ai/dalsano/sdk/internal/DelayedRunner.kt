/*
 * Keeps at most one pending delayed action. Each schedule cancels the previous handle and bumps a
 * window counter. It then posts a wrapper that runs the action only if its window is still current
 * and it has not fired yet. Those checks happen under the instance lock, but the action runs
 * outside it. The scheduler posts to the main Looper via reflection, or sleeps on a daemon thread
 * if that fails, and returns a handle that cancels whichever was used.
 */
package ai.dalsano.sdk.internal

/**
 * Runs an action once after a 10-second delay. Uses the Android main
 * Handler via reflection and falls back to a daemon thread when it is
 * unavailable.
 */
internal class DelayedRunner {

    private val schedule: ScheduleFunction = DEFAULT_SCHEDULE

    private var pending: CancelHandle? = null
    private var fired = false
    /**
     * Incremented by each schedule; a wrapper compares the value it captured to detect that a
     * newer schedule superseded it.
     */
    private var window = 0

    @Synchronized
    fun schedule(onFire: Runnable) {
        pending?.cancel()
        fired = false
        val armed = ++window
        pending = schedule.schedule(10_000, Runnable {
            synchronized(this) {
                // An older window whose action was already running when schedule took the lock.
                if (armed != window) return@Runnable
                if (fired) return@Runnable
                fired = true
            }
            onFire.run()
        })
    }

    @Synchronized
    fun cancel() {
        // Only the pending handle is cleared; window and fired keep their values.
        pending?.cancel()
        pending = null
    }

    private companion object {
        val DEFAULT_SCHEDULE = ScheduleFunction { delayMs, runnable ->
            try {
                val handlerClass = Class.forName("android.os.Handler")
                val looperClass = Class.forName("android.os.Looper")
                // Posting to the main Looper makes the action run on the main thread.
                val looper = looperClass.getMethod("getMainLooper").invoke(null)
                val handler = handlerClass.getConstructor(looperClass).newInstance(looper)
                val postDelayed = handlerClass.getMethod(
                    "postDelayed", Runnable::class.java, java.lang.Long.TYPE
                )
                val removeCallbacks = handlerClass.getMethod(
                    "removeCallbacks", Runnable::class.java
                )
                postDelayed.invoke(handler, runnable, delayMs)
                // Cancelling removes the same Runnable instance that was posted.
                CancelHandle { removeCallbacks.invoke(handler, runnable) }
            } catch (_: Throwable) {
                val thread = Thread {
                    try {
                        // Interrupting the sleep ends the thread without running the action.
                        Thread.sleep(delayMs)
                        runnable.run()
                    } catch (_: InterruptedException) {
                        // cancelled
                    }
                }
                // A daemon thread does not keep the JVM alive while it waits.
                thread.isDaemon = true
                thread.start()
                CancelHandle { thread.interrupt() }
            }
        }
    }
}
