package ai.dalsano.sdk.internal;

public final class BackAction implements Action {
    /**
     * Holds no state; compare against this shared instance, since equality is by identity.
     */
    public static final BackAction INSTANCE = new BackAction();
}
