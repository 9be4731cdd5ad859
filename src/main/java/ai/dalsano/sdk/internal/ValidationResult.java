/*
 * Marker interface implemented by the RetryEffect and ExitEffect cases.
 */
package ai.dalsano.sdk.internal;

public interface ValidationResult {
}
