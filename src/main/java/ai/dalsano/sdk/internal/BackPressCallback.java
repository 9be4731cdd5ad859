package ai.dalsano.sdk.internal;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public final DalsanoActivity activity;

    public BackPressCallback(DalsanoActivity activity) {
        // true registers the callback enabled, so it intercepts back presses from the start.
        // Passing true registers the callback enabled, so it receives back presses immediately.
        super(true);
        this.activity = activity;
    }

    // Three back presses within 2000 ms of each other dismiss the screen.
    @Override
    public void handleOnBackPressed() {
        // Before content is ready, or while the web view is detached, a single press dismisses.
        // Back while not both resumed and visible dismisses at once, without touching the press
        // count.
        if (!this.activity.contentReady || !this.activity.webViewAttached) {
            this.activity.handleEvent(DismissedStage.INSTANCE);
            return;
        }
        long now = this.activity.elapsedClock.invoke();
        // backPressCount counts presses; a gap over 2000 ms restarts it at 1. Presses 1500 ms apart
        // count 1, 2, 3 and the third dismisses.
        // Presses less than two seconds apart are counted; the third one dismisses.
        // Presses at 0, 1500 and 3400 ms give counts 1, 2, 3; a gap of exactly 2000 ms still
        // counts.
        this.activity.backPressCount = now - this.activity.lastBackPressAt > 2000 ? 1 : this.activity.backPressCount + 1;
        this.activity.lastBackPressAt = now;
        if (this.activity.backPressCount >= 3) {
            this.activity.handleEvent(DismissedStage.INSTANCE);
        } else {
            // Presses below the threshold go to the web view's own back handling.
            this.activity.webViewController.sendBackPressed();
        }
    }
}
