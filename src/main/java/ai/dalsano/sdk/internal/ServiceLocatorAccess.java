/*
 * Exposes Locator's shared instance as an interface constant that implementers reach without
 * qualification.
 */
package ai.dalsano.sdk.internal;

public interface ServiceLocatorAccess {
    public static final Locator locator = Locator.INSTANCE;
}
