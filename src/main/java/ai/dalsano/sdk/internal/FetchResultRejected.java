/*
 * FetchResult rejection case; FetchResult.Rejected is a separate instance, so match by type.
 */
package ai.dalsano.sdk.internal;

public final class FetchResultRejected extends FetchResult {
	public static final FetchResultRejected INSTANCE = new FetchResultRejected();
}
