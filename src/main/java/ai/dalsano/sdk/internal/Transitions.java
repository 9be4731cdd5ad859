/*
 * Holds a Transitions singleton and one shared default StatusExecutor.
 */
package ai.dalsano.sdk.internal;

public final class Transitions {
	public static final Transitions INSTANCE = new Transitions();
	public static final StatusExecutor DEFAULT_TRANSITION = new StatusExecutor();
}
