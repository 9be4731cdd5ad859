/*
 * Runs a block after a delay in milliseconds and returns a Cancellable.
 */
package ai.dalsano.sdk.internal;

public interface Scheduler {
	Cancellable schedule(long delayMillis, Runnable block);
}
