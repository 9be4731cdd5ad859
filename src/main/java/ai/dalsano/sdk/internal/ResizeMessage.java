package ai.dalsano.sdk.internal;

public final class ResizeMessage extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ResizeMessage INSTANCE = new ResizeMessage();
}
