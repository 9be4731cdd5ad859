package ai.dalsano.sdk.internal;

/**
 * Base of the Home, Settings, Profile, Study and Review routes; it declares nothing.
 */
public abstract class Route {
}
