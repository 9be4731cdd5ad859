/*
 * The handshake verdict for an API key the API rejected; HandshakeTransport returns it for an
 * unauthorized answer.
 */
package ai.dalsano.sdk.internal;

public final class InvalidApiKeyVerdict implements HandshakeVerdict {
    /**
     * Holds no state; compare against this shared instance, since equality is by identity.
     */
    public static final InvalidApiKeyVerdict INSTANCE = new InvalidApiKeyVerdict();
}
