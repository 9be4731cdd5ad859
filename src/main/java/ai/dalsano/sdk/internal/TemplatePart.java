package ai.dalsano.sdk.internal;

/**
 * Implemented by HostPart; it declares no methods.
 */
public interface TemplatePart {
}
