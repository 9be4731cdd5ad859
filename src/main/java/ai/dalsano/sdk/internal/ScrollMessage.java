package ai.dalsano.sdk.internal;

public final class ScrollMessage extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ScrollMessage INSTANCE = new ScrollMessage();
}
