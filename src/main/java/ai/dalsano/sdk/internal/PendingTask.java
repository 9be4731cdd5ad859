/*
 * The handle returned by DelayedScheduler.schedule; cancel is its one operation.
 */
package ai.dalsano.sdk.internal;

public interface PendingTask {
    void cancel();
}
