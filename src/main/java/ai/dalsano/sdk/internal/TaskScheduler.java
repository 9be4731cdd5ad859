/*
 * Takes a millisecond timeout and a Runnable, returning a ScheduledTask handle whose one operation
 * is cancel.
 */
package ai.dalsano.sdk.internal;

public interface TaskScheduler {
    ScheduledTask schedule(long timeoutMs, Runnable action);
}
