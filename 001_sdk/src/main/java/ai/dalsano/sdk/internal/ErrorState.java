package ai.dalsano.sdk.internal;

public final class ErrorState extends StageState {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ErrorState INSTANCE = new ErrorState();
}
