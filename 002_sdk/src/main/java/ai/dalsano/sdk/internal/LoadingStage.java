package ai.dalsano.sdk.internal;

public final class LoadingStage extends ApiResult {
	/**
	 * Shared stateless stage instance; equals is inherited identity.
	 */
	public static final LoadingStage INSTANCE = new LoadingStage();
}
