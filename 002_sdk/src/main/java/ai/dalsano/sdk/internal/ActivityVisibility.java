package ai.dalsano.sdk.internal;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle$State;
import androidx.lifecycle.LifecycleOwner;

public abstract class ActivityVisibility {
	/**
	 * Visible when not finishing or destroyed and either the lifecycle is at least STARTED or the
	 * decor view is attached.
	 */
	public static final boolean isActivityVisible(Activity activity) {
		if (activity.isFinishing() || activity.isDestroyed()) return false;
		boolean resumed;
		// An activity that is not a LifecycleOwner counts as not started, leaving only the window
		// check.
		LifecycleOwner owner = activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
		Lifecycle lifecycle = owner != null ? owner.getLifecycle() : null;
		if (lifecycle != null) {
			Lifecycle$State state = lifecycle.getCurrentState();
			if (state != null) resumed = state.isAtLeast(Lifecycle$State.STARTED);
			else resumed = false;
		} else {
			resumed = false;
		}
		boolean attached;
		Window window = activity.getWindow();
		View decor = window != null ? window.getDecorView() : null;
		attached = decor != null && decor.isAttachedToWindow();
		return resumed || attached;
	}
}
