package ai.dalsano.sdk.internal;

/**
 * Base of fetch outcomes; the rejected and skipped results are subclasses.
 */
public abstract class FetchResult {
}
