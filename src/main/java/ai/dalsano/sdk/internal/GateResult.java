package ai.dalsano.sdk.internal;

/**
 * Implemented by GateOpen; it declares no methods.
 */
public interface GateResult {
}
