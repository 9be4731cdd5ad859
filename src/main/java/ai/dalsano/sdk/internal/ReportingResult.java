/*
 * Abstract base for the CompletedReview, FailedReview, PendingReview and ImmersiveReview cases.
 */
package ai.dalsano.sdk.internal;

public abstract class ReportingResult {
}
