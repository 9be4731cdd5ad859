/*
 * Exposes the Singletons shared instance as an interface constant for implementers.
 */
package ai.dalsano.sdk.internal;

public interface SingletonAccess {
    public static final Singletons root = Singletons.INSTANCE;
}
