package ai.dalsano.sdk.internal;

public final class StudyRoute extends Route {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final StudyRoute INSTANCE = new StudyRoute();
}
