/*
 * An empty interface declaring no methods, so implementers need provide nothing.
 */
package ai.dalsano.sdk.internal;

public interface Feature {
}
