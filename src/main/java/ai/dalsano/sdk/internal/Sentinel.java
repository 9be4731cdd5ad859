/*
 * Marker interface with no methods, implemented by EmptySentinel.
 */
package ai.dalsano.sdk.internal;

public interface Sentinel {
}
