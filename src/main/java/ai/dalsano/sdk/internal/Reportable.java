package ai.dalsano.sdk.internal;

/**
 * Implemented by DefaultReportable; it declares no methods.
 */
public interface Reportable {
}
