package ai.dalsano.sdk.internal;

/**
 * Base of the Completed, Dismissed, ImmersiveStageFlag, Suspended, Loading and Resumed stages.
 */
public abstract class Stage extends BridgeMessage {
}
