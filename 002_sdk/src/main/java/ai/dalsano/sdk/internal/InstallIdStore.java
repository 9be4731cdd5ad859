package ai.dalsano.sdk.internal;

/**
 * Declares no methods; it adds no contract beyond its type.
 */
public interface InstallIdStore {
}
