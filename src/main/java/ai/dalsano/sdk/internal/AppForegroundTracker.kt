/*
 * Counts started activities reported by ActivityLifecycle and calls the stored background callback
 * when the count reaches zero on a stop that is not a configuration change. start resets the count
 * and callback under the tracker's lock before registering the platform callbacks. stop
 * unregisters first, then clears both. The BackgroundNotifier methods map onto start and stop.
 */
package ai.dalsano.sdk.internal

import android.content.Context

/**
 * Reference-counted app-visible lifecycle aggregator.
 * Calls [onBackground] when the count of started activities drops to zero
 * outside a configuration change.
 */
internal class AppForegroundTracker(
  context: Context,
) : BackgroundNotifier {
  private val platform = ActivityLifecycle(context)
  private var onBackground: (() -> Unit)? = null
  private var startedCount = 0

  fun start(onBackground: () -> Unit) {
    synchronized(this) {
      this.onBackground = onBackground
      startedCount = 0
    }
    platform.start(
      onActivityStarted = { increment() },
      onActivityStopped = { cfgChange -> decrement(isConfigurationChange = cfgChange) },
    )
  }

  override fun submitBackground(onBackground: () -> Unit) = start(onBackground)

  override fun detach() = stop()

  fun stop() {
    platform.stop()
    synchronized(this) {
      onBackground = null
      startedCount = 0
    }
  }

  private fun increment() {
    synchronized(this) { startedCount += 1 }
  }

  private fun decrement(isConfigurationChange: Boolean) {
    val callback =
      synchronized(this) {
        // Clamped at zero, so a stop with no matching start cannot push the count negative.
        startedCount = (startedCount - 1).coerceAtLeast(0)
        // Example: with a count of 2, a normal stop leaves 1 and nothing is called; the next stop
        // reaches 0 and the callback runs, unless that stop was a configuration change.
        if (startedCount == 0 && !isConfigurationChange) {
          onBackground
        } else {
          null
        }
      }
    callback?.invoke()
  }
}
