package ai.dalsano.sdk.internal;

public final class FocusMessage extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FocusMessage INSTANCE = new FocusMessage();
}
