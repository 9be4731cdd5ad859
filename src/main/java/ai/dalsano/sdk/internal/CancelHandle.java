/*
 * Single-method handle for cancelling work started by ScheduleFunction.schedule.
 */
package ai.dalsano.sdk.internal;

public interface CancelHandle {
	void cancel();
}
