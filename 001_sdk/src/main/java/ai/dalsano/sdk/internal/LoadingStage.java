package ai.dalsano.sdk.internal;

public final class LoadingStage extends Stage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final LoadingStage INSTANCE = new LoadingStage();
}
