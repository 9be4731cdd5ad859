package ai.dalsano.sdk.internal;

/**
 * Base of IdleState, LoadingState, ErrorState, ReviewCompletedState and ImmersiveStageState; it
 * declares nothing itself.
 */
public abstract class StageState {
}
