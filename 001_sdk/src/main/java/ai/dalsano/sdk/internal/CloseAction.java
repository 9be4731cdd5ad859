package ai.dalsano.sdk.internal;

/**
 * Equality is by identity, so only this shared instance matches itself.
 */
public final class CloseAction implements Action {
    public static final CloseAction INSTANCE = new CloseAction();
}
