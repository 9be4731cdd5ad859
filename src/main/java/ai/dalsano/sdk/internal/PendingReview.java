/*
 * Stateless ReportingResult case, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class PendingReview extends ReportingResult {
	public static final PendingReview INSTANCE = new PendingReview();
}
