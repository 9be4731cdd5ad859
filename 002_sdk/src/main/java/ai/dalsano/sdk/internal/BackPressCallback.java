package ai.dalsano.sdk.internal;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
	public final DalsanoActivity activity;

	public BackPressCallback(DalsanoActivity activity) {
		// Passing true registers the callback enabled, so it receives back presses immediately.
		super(true);
		this.activity = activity;
	}

	public final void handleOnBackPressed() {
		ResultDispatcher pending = DalsanoActivity.pendingResult;
		// Back while not both resumed and visible dismisses at once, without touching the press
		// count.
		if (!this.activity.resumed || !this.activity.visible) {
			this.activity.dispatch(DismissedStage.INSTANCE);
			return;
		}
		// Presses less than two seconds apart are counted; the third one dismisses.
		long now = ((Number) this.activity.clock.invoke()).longValue();
		// Presses at 0, 1500 and 3400 ms give counts 1, 2, 3; a gap of exactly 2000 ms still
		// counts.
		int count = now - this.activity.lastBackPressMillis <= 2000L ? this.activity.backPressCount + 1 : 1;
		this.activity.backPressCount = count;
		this.activity.lastBackPressMillis = now;
		if (count >= 3) {
			this.activity.dispatch(DismissedStage.INSTANCE);
		} else {
			this.activity.navigator.goBack();
		}
	}
}
