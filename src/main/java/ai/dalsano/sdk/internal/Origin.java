package ai.dalsano.sdk.internal;

/**
 * Implemented by HostOrigin; it declares no methods.
 */
public interface Origin {
}
