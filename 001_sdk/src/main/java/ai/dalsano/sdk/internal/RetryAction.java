package ai.dalsano.sdk.internal;

public final class RetryAction implements Action {
    /**
     * Stateless shared instance; equality is by identity, not by type.
     */
    public static final RetryAction INSTANCE = new RetryAction();
}
