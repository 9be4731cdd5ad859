/*
 * Stateless ReportingResult case, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class FailedReview extends ReportingResult {
	public static final FailedReview INSTANCE = new FailedReview();
}
