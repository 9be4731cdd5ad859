/*
 * ReportingResult case that carries a ReviewGate, with value-style toString, hashCode and equals.
 */
package ai.dalsano.sdk.internal;

public final class CompletedReview extends ReportingResult {
	public final ReviewGate reviewGate;

	public CompletedReview(ReviewGate reviewGate) {
		this.reviewGate = reviewGate;
	}

	@Override
	public final String toString() {
		return "Completed(reviewGate=" + this.reviewGate + ")";
	}

	@Override
	public final int hashCode() {
		ReviewGate gate = this.reviewGate;
		// A null gate hashes to zero.
		return gate == null ? 0 : gate.hashCode();
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof CompletedReview)) return false;
		CompletedReview that = (CompletedReview) other;
		// Gates are compared by reference, not by their equals method.
		return this.reviewGate == that.reviewGate;
	}
}
