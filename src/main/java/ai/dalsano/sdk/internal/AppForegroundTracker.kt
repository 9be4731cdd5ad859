package ai.dalsano.sdk.internal

import android.content.Context

/**
 * Reference-counted app-visible lifecycle aggregator.
 * Calls [onBackground] when the count of started activities drops to zero
 * outside a configuration change.
 */
internal class AppForegroundTracker(
  context: Context,
) : AdmissionDelegate {
  private val platform = ActivityLifecycle(context)
  private var onBackground: (() -> Unit)? = null
  private var backgroundCount = 0

  fun start(onBackground: () -> Unit) {
    synchronized(this) {
      this.onBackground = onBackground
      // Restarts from zero; a visible activity is counted again when registration replays its
      // start.
      backgroundCount = 0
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
      backgroundCount = 0
    }
  }

  private fun increment() {
    synchronized(this) { backgroundCount += 1 }
  }

  private fun decrement(isConfigurationChange: Boolean) {
    val callback =
      synchronized(this) {
        // Clamped so a stop seen without its matching start cannot push the count below zero.
        backgroundCount = (backgroundCount - 1).coerceAtLeast(0)
        if (backgroundCount == 0 && !isConfigurationChange) {
          onBackground
        } else {
          null
        }
      }
    // Invoked outside the lock so the callback may call back into this tracker.
    callback?.invoke()
  }
}
