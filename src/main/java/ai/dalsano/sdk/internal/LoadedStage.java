/*
 * The stage for a loaded page; it holds no fields.
 */
package ai.dalsano.sdk.internal;

public final class LoadedStage extends Stage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final LoadedStage INSTANCE = new LoadedStage();
}
