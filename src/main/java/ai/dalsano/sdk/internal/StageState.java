package ai.dalsano.sdk.internal;

/**
 * Base of DismissedState, LoadedState, OpenSettingsState, ReviewCompletedState and ImmersiveStageState; it
 * declares nothing itself.
 */
public abstract class StageState {
}
