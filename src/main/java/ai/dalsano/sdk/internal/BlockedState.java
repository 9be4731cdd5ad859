/*
 * Marker interface with no methods, implemented by DefaultVariant.
 */
package ai.dalsano.sdk.internal;

public interface BlockedState {
}
