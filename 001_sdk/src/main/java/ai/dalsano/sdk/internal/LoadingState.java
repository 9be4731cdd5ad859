package ai.dalsano.sdk.internal;

public final class LoadingState extends StageState {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final LoadingState INSTANCE = new LoadingState();
}
