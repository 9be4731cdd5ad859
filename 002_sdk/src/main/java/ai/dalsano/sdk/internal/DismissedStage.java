package ai.dalsano.sdk.internal;

public final class DismissedStage extends ApiResult {
	/**
	 * Shared stateless stage; both back-press dismissal paths dispatch this INSTANCE.
	 */
	public static final DismissedStage INSTANCE = new DismissedStage();
}
