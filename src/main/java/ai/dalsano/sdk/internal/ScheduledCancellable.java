/*
 * Single-method interface for cancelling scheduled work.
 */
package ai.dalsano.sdk.internal;

public interface ScheduledCancellable {
	void cancel();
}
