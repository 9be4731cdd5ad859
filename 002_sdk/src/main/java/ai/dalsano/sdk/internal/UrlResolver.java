package ai.dalsano.sdk.internal;

/**
 * Declares no methods; any class can implement it without extra members.
 */
public interface UrlResolver {
}
