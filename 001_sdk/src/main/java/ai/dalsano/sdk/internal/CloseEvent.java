package ai.dalsano.sdk.internal;

public final class CloseEvent extends Event {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final CloseEvent INSTANCE = new CloseEvent();
}
