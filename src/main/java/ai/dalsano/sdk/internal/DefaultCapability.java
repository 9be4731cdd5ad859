/*
 * An empty class implementing Capability, with no state or behavior.
 */
package ai.dalsano.sdk.internal;

public final class DefaultCapability implements Capability {
}
