/*
 * Takes a millisecond delay and a Runnable, returning a PendingTask handle whose one operation is
 * cancel.
 */
package ai.dalsano.sdk.internal;

public interface DelayedScheduler {
    PendingTask schedule(long delayMs, Runnable action);
}
