/*
 * Registers activity lifecycle callbacks on the application and runs every registration and
 * removal on the main thread, so the callbacks field is only read or written there. A call to
 * observe installs one callbacks object, and reports a start at once if the activity given at
 * construction is already visible. A call to stop removes that object, and a later observe
 * registers a new one.
 */
package ai.dalsano.sdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

class ActivityTracker(context: Context) {
    /**
     * Throws IllegalArgumentException when the application context is not an Application.
     */
    private val application = requireNotNull(context.applicationContext as? Application)
    /**
     * This is null when the context is not an Activity, and the weak reference does not keep the
     * activity alive.
     */
    private val activityRef = (context as? Activity)?.let(::WeakReference)
    private val handler = Handler(Looper.getMainLooper())
    private var callbacks: ActivityCallbacks? = null

    fun observe(
        onActivityStarted: () -> Unit,
        onActivityStopped: (isChangingConfigurations: Boolean) -> Unit,
    ) {
        runOnMain {
            registerCallbacks(onActivityStarted, onActivityStopped)
        }
    }

    fun stop() {
        runOnMain {
            unregisterCallbacks()
        }
    }

    private fun registerCallbacks(
        onActivityStarted: () -> Unit,
        onActivityStopped: (isChangingConfigurations: Boolean) -> Unit,
    ) {
        // A second observe call is ignored, so the first pair of lambdas stays active until stop.
        if (callbacks != null) return

        val newCallbacks = ActivityCallbacks(onActivityStarted, onActivityStopped)
        application.registerActivityLifecycleCallbacks(newCallbacks)
        callbacks = newCallbacks

        // The activity passed at construction may already be started before the callbacks were registered.
        val currentActivity = activityRef?.get()
        // Checked on each registration, so observing again after stop reports this activity again.
        if (currentActivity != null && currentActivity.isVisible) {
            onActivityStarted()
        }
    }

    private fun unregisterCallbacks() {
        val oldCallbacks = callbacks ?: return
        callbacks = null
        application.unregisterActivityLifecycleCallbacks(oldCallbacks)
    }

    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs right away; otherwise it is posted and runs later, in
        // the order it was posted.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            block()
        } else {
            handler.post(block)
        }
    }
}

/** Whether [this] activity counts as visible; see [ActivityVisibility]. */
internal val Activity.isVisible: Boolean
    get() = ActivityVisibility.isActivityVisible(this)
