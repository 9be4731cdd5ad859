/*
 * A forbidden audience-source answer, which HandshakeTransport turns into
 * BundleIdNotRegisteredVerdict.
 */
package ai.dalsano.sdk.internal;

public final class AudienceSourceForbidden extends AudienceSourceResult {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final AudienceSourceForbidden INSTANCE = new AudienceSourceForbidden();
}
