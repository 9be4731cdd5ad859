/*
 * The stage for opening settings; it holds no fields.
 */
package ai.dalsano.sdk.internal;

public final class OpenSettingsStage extends Stage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final OpenSettingsStage INSTANCE = new OpenSettingsStage();
}
