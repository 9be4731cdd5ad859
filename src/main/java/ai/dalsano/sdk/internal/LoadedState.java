/*
 * The stage state after the page has loaded; it holds no fields.
 */
package ai.dalsano.sdk.internal;

public final class LoadedState extends StageState {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final LoadedState INSTANCE = new LoadedState();
}
