package ai.dalsano.sdk.internal;

public final class ReviewRoute extends Route {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final ReviewRoute INSTANCE = new ReviewRoute();
}
