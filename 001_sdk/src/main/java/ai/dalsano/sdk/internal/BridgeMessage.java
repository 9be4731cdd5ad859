package ai.dalsano.sdk.internal;

/**
 * Base of the Navigate, Reload, Close, Resize, Scroll and Focus messages; it declares nothing.
 */
public abstract class BridgeMessage {
}
