package ai.dalsano.sdk.internal;

public interface TaskDispatcher {
	/**
	 * Interface constant exposing the single Transitions INSTANCE to implementers.
	 */
	Transitions TRANSITIONS = Transitions.INSTANCE;
}
