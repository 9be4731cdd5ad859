package ai.dalsano.sdk.internal;

public final class ReloadAction implements Action {
    /**
     * Stateless shared instance; equality is by identity, not by type.
     */
    public static final ReloadAction INSTANCE = new ReloadAction();
}
