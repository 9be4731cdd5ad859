/*
 * Single-method cancel callback, returned by Scheduler.schedule.
 */
package ai.dalsano.sdk.internal;

public interface Cancellable {
	void cancel();
}
