package ai.dalsano.sdk.internal;

public final class SettingsRoute extends Route {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final SettingsRoute INSTANCE = new SettingsRoute();
}
