/*
 * Counts started activities and calls the flush callback when the count falls to zero, except
 * during a configuration change. The count is kept under the tracker's lock because the lifecycle
 * hooks and start/stop may run on different threads.
 */
package ai.dalsano.sdk.internal

import android.content.Context

internal class ForegroundTracker(context: Context) {
    private val platform = ActivityTracker(context)
    private var activeCount = 0
    private var onBackground: FlushOnBackground? = null

    fun start(onBackground: FlushOnBackground) {
        synchronized(this) {
            this.onBackground = onBackground
            // Resetting the count here lets an activity that is already visible raise it back to 1
            // through observe.
            activeCount = 0
        }
        platform.observe(
            onActivityStarted = { incrementCount() },
            onActivityStopped = { isChangingConfigurations -> decrementCount(isChangingConfigurations) },
        )
    }

    fun stop() {
        platform.stop()
        synchronized(this) {
            onBackground = null
            activeCount = 0
        }
    }

    private fun incrementCount() {
        synchronized(this) {
            activeCount += 1
        }
    }

    private fun decrementCount(isChangingConfigurations: Boolean) {
        val backgroundCallback = synchronized(this) {
            // Clamping stops a stop without a matching start from making the count negative; for
            // example, count 0 stays at 0.
            activeCount = (activeCount - 1).coerceAtLeast(0)
            // For example, when the count is 1 and an activity stops for a configuration change,
            // the count becomes 0 but no callback fires, and the recreated activity's start raises
            // it back to 1.
            if (activeCount == 0 && !isChangingConfigurations) {
                onBackground
            } else {
                null
            }
        }
        // The callback is called outside the lock so that it never runs while holding the
        // tracker's monitor.
        backgroundCallback?.invoke()
    }
}
