/*
 * Holds a shared instance plus one HandshakeTransport, created when this class initializes.
 */
package ai.dalsano.sdk.internal;

public final class Singletons {
    public static final Singletons INSTANCE = new Singletons();
    public static final HandshakeTransport handshakeTransport = new HandshakeTransport();
}
