/*
 * ReportingResult case holding one flag, which alone decides equality and the hash.
 */
package ai.dalsano.sdk.internal;

public final class ImmersiveReview extends ReportingResult {
	public final boolean active;

	public ImmersiveReview(boolean active) {
		this.active = active;
	}

	@Override
	public final String toString() {
		return "ImmersiveStage(active=" + this.active + ")";
	}

	@Override
	public final int hashCode() {
		// Boolean.hashCode gives 1231 for true and 1237 for false.
		return Boolean.hashCode(this.active);
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ImmersiveReview)) return false;
		ImmersiveReview that = (ImmersiveReview) other;
		return this.active == that.active;
	}
}
