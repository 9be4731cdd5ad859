/*
 * The handshake verdict after a network failure; HandshakeTransport returns it for
 * AudienceSourceNetworkError.
 */
package ai.dalsano.sdk.internal;

/**
 * Equality is by identity, so only this shared instance matches itself.
 */
public final class NetworkErrorVerdict implements HandshakeVerdict {
    public static final NetworkErrorVerdict INSTANCE = new NetworkErrorVerdict();
}
