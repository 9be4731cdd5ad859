/*
 * A rejected audience-source answer, which HandshakeTransport turns into UnexpectedVerdict rather
 * than a timeout.
 */
package ai.dalsano.sdk.internal;

public final class AudienceSourceRejected extends AudienceSourceResult {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final AudienceSourceRejected INSTANCE = new AudienceSourceRejected();
}
