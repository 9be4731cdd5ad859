/*
 * Sentinel implementation with no state or members.
 */
package ai.dalsano.sdk.internal;

public final class EmptySentinel implements Sentinel {
}
