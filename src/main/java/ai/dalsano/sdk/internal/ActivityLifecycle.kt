package ai.dalsano.sdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Registers and unregisters ActivityLifecycleCallbacks on the main thread.
 */
internal class ActivityLifecycle(
  context: Context,
) {
  /**
   * Throws at construction when the application context is not an Application.
   */
  private val application = requireNotNull(context.applicationContext as? Application)
  /**
   * Held weakly so a passed-in Activity is never kept alive; null for non-Activity contexts.
   */
  private val activityRef: WeakReference<Activity>? = (context as? Activity)?.let { WeakReference(it) }
  private var callbacks: ActivityCallbacks? = null
  private val handler = Handler(Looper.getMainLooper())

  fun start(
    onActivityStarted: () -> Unit,
    onActivityStopped: (Boolean) -> Unit,
  ) {
    runOnMainThread {
      registerCallbacks(onActivityStarted, onActivityStopped)
    }
  }

  fun stop() {
    runOnMainThread {
      unregisterCallbacks()
    }
  }

  /**
   * Run a callback on the main thread.
   */
  fun runOnMainThread(fn: () -> Unit) {
    val looper = Looper.getMainLooper()
    val handler = handler

    // On the main thread the callback runs synchronously, so it finishes before start or stop
    // returns.
    if (looper.thread === Thread.currentThread()) {
      fn()
    } else {
      handler.post { runCallback(fn) }
    }
  }

  private fun runCallback(fn: () -> Unit) {
    fn()
  }

  private fun registerCallbacks(
    onActivityStarted: () -> Unit,
    onActivityStopped: (Boolean) -> Unit,
  ) {
    // A repeated start is ignored while callbacks are registered.
    if (callbacks != null) return
    val cb = ActivityCallbacks(onActivityStarted, onActivityStopped)
    application.registerActivityLifecycleCallbacks(cb)
    callbacks = cb

    // The passed-in activity may have started before registration, so its start is replayed once;
    // a restart replays it again, as the tracker's count restarts from zero.
    val activity = activityRef?.get()
    if (activity != null && ActivityVisibility.isActivityVisible(activity)) {
      onActivityStarted()
    }
  }

  private fun unregisterCallbacks() {
    val cb = callbacks ?: return
    // Cleared first so a repeated stop returns early.
    callbacks = null
    application.unregisterActivityLifecycleCallbacks(cb)
  }
}
