package ai.dalsano.sdk.internal;

public final class AudienceUnresolved extends AudienceResult {
	/**
	 * Identity comparison only works against INSTANCE, since equals is inherited.
	 */
	public static final AudienceUnresolved INSTANCE = new AudienceUnresolved();
}
