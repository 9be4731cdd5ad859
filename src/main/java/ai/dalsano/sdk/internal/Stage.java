package ai.dalsano.sdk.internal;

/**
 * Base of the Completed, Dismissed, ImmersiveStageFlag, Suspended, Loaded and OpenSettings stages.
 */
public abstract class Stage extends BridgeMessage {
}
