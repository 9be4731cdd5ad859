/*
 * Abstract base with no members for the AudienceForbidden and AudienceUnauthorized cases.
 */
package ai.dalsano.sdk.internal;

public abstract class AudienceResult {
}
