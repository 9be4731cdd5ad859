/*
 * The stage state for opening settings; it carries no fields.
 */
package ai.dalsano.sdk.internal;

public final class OpenSettingsState extends StageState {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final OpenSettingsState INSTANCE = new OpenSettingsState();
}
