package ai.dalsano.sdk.internal;

public final class NavigateMessage extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final NavigateMessage INSTANCE = new NavigateMessage();
}
