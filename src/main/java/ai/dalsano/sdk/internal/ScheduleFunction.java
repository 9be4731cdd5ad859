/*
 * Runs a task after a delay in milliseconds and returns a CancelHandle.
 */
package ai.dalsano.sdk.internal;

public interface ScheduleFunction {
	CancelHandle schedule(long delayMs, Runnable task);
}
