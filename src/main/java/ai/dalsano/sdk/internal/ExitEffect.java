/*
 * Stateless ValidationResult case, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class ExitEffect implements ValidationResult {
	public static final ExitEffect INSTANCE = new ExitEffect();
}
