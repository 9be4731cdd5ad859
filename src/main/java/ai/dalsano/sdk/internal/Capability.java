/*
 * An empty interface declaring no methods; DefaultCapability implements it.
 */
package ai.dalsano.sdk.internal;

public interface Capability {
}
