/*
 * Stateless AudienceResult case, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class AudienceUnauthorized extends AudienceResult {
	public static final AudienceUnauthorized INSTANCE = new AudienceUnauthorized();
}
