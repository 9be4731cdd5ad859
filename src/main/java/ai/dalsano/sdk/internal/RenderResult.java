/*
 * Marker interface with no methods.
 */
package ai.dalsano.sdk.internal;

public interface RenderResult {
}
