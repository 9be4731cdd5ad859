package ai.dalsano.sdk.internal;

/**
 * Base of the results of an audience-source request; it declares nothing.
 */
public abstract class AudienceSourceResult {
}
