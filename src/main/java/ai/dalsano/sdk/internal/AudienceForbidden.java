/*
 * Stateless AudienceResult case, shared through its one INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class AudienceForbidden extends AudienceResult {
	public static final AudienceForbidden INSTANCE = new AudienceForbidden();
}
