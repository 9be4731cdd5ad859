package ai.dalsano.sdk.internal;

public final class CloseMessage extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final CloseMessage INSTANCE = new CloseMessage();
}
