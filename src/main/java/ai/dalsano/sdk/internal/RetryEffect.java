/*
 * Stateless ValidationResult case, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class RetryEffect implements ValidationResult {
	public static final RetryEffect INSTANCE = new RetryEffect();
}
