/*
 * The stage state for a dismissed screen; it carries no fields.
 */
package ai.dalsano.sdk.internal;

public final class DismissedState extends StageState {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final DismissedState INSTANCE = new DismissedState();
}
