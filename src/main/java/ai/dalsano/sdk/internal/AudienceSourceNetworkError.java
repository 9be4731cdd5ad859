/*
 * An audience-source request that failed on the network, which HandshakeTransport turns into
 * NetworkErrorVerdict.
 */
package ai.dalsano.sdk.internal;

public final class AudienceSourceNetworkError extends AudienceSourceResult {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final AudienceSourceNetworkError INSTANCE = new AudienceSourceNetworkError();
}
