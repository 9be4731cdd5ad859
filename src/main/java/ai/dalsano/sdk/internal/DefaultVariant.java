/*
 * Stateless BlockedState implementation, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class DefaultVariant implements BlockedState {
	public static final DefaultVariant INSTANCE = new DefaultVariant();
}
