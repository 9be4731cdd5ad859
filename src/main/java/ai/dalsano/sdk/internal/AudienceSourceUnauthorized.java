/*
 * An unauthorized audience-source answer, which HandshakeTransport turns into
 * InvalidApiKeyVerdict.
 */
package ai.dalsano.sdk.internal;

public final class AudienceSourceUnauthorized extends AudienceSourceResult {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final AudienceSourceUnauthorized INSTANCE = new AudienceSourceUnauthorized();
}
