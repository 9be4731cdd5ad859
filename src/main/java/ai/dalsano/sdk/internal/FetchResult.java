package ai.dalsano.sdk.internal;

/**
 * Base of fetch outcomes; the rejected and skipped results are subclasses.
 */
public abstract class FetchResult {
	/**
	 * The skipped and rejected results by the names InterviewStatusClient answers with. Each is its
	 * own instance, so that initializing this class never waits on a subclass; match them by type.
	 */
	public static final FetchResultSkipped Skipped = new FetchResultSkipped();
	public static final FetchResultRejected Rejected = new FetchResultRejected();
}
