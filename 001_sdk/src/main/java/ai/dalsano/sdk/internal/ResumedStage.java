package ai.dalsano.sdk.internal;

public final class ResumedStage extends Stage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ResumedStage INSTANCE = new ResumedStage();
}
