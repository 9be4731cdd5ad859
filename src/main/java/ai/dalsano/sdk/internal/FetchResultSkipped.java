/*
 * FetchResult skip case; FetchResult.Skipped is a separate instance, so match by type.
 */
package ai.dalsano.sdk.internal;

public final class FetchResultSkipped extends FetchResult {
	public static final FetchResultSkipped INSTANCE = new FetchResultSkipped();
}
