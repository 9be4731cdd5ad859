package ai.dalsano.sdk.internal;

public final class ReloadMessage extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ReloadMessage INSTANCE = new ReloadMessage();
}
