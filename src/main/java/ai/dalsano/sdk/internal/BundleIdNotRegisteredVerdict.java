/*
 * The handshake verdict for an app whose bundle id the API refused; HandshakeTransport returns it
 * for a forbidden audience-source answer.
 */
package ai.dalsano.sdk.internal;

public final class BundleIdNotRegisteredVerdict implements HandshakeVerdict {
    /**
     * Equality is by identity and the default constructor is public, so a separately built
     * instance is not equal to this one.
     */
    public static final BundleIdNotRegisteredVerdict INSTANCE = new BundleIdNotRegisteredVerdict();
}
