package ai.dalsano.sdk.internal;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class ActivityVisibility {
    /**
     * Visible when not finishing or destroyed and either the lifecycle is at least STARTED or the
     * decor view is attached.
     */
    // Visible when not finishing/destroyed and either at least STARTED or attached to a window.
    public static final boolean isActivityVisible(Activity activity) {
        boolean visible = true;
        // A finishing or destroyed activity is never visible, whatever its lifecycle or window
        // reports.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // An activity that is not a LifecycleOwner counts as not started, leaving only the window
        // check.
        LifecycleOwner lifecycleOwner = activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
        Lifecycle lifecycle;
        Lifecycle.State currentState;
        // A non-LifecycleOwner activity, or a null lifecycle or state, counts as not started.
        boolean isStarted = lifecycleOwner != null && (lifecycle = lifecycleOwner.getLifecycle()) != null && (currentState = lifecycle.getCurrentState()) != null && currentState.isAtLeast(Lifecycle.State.STARTED);
        Window window = activity.getWindow();
        View decorView;
        // A missing window or decor view counts as detached.
        boolean isAttached = (window == null || (decorView = window.getDecorView()) == null || !decorView.isAttachedToWindow()) ? false : true;
        if (!isStarted) {
            if (!isAttached) {
                visible = false;
            }
        }
        return visible;
    }
}
