/*
 * Adapts Android's activity lifecycle callbacks to two lambdas. Every start calls the first, and
 * every stop calls the second with the activity's changing-configurations flag; the other five
 * callbacks do nothing.
 */
package ai.dalsano.sdk.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Forwards activity starts and stops to the lifecycle trackers. A stop carries whether the
 * activity is only being recreated for a configuration change.
 */
internal class ActivityCallbacks(
    private val onActivityStarted: () -> Unit,
    private val onActivityStopped: (Boolean) -> Unit,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        onActivityStarted()
    }

    override fun onActivityStopped(activity: Activity) {
        // The flag is read at stop time, while Android still reports whether the activity is being
        // recreated.
        onActivityStopped(activity.isChangingConfigurations)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
