package ai.dalsano.sdk.internal;

public final class IdleState extends StageState {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final IdleState INSTANCE = new IdleState();
}
