package ai.dalsano.sdk.internal;

public final class HomeRoute extends Route {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final HomeRoute INSTANCE = new HomeRoute();
}
