package ai.dalsano.sdk.internal;

public final class ProfileRoute extends Route {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ProfileRoute INSTANCE = new ProfileRoute();
}
