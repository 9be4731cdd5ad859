/*
 * The handle returned by TaskScheduler.schedule; its one operation is cancel.
 */
package ai.dalsano.sdk.internal;

public interface ScheduledTask {
    void cancel();
}
