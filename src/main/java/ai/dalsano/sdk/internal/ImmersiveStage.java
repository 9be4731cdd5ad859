/*
 * ApiResult case holding one flag; two stages are equal exactly when their flags match.
 */
package ai.dalsano.sdk.internal;

public final class ImmersiveStage extends ApiResult {
	public final boolean active;

	public ImmersiveStage(boolean active) {
		this.active = active;
	}

	@Override
	public final String toString() {
		return "ImmersiveStage(active=" + this.active + ")";
	}

	@Override
	public final int hashCode() {
		// Only two hash values are possible: 1231 for true, 1237 for false.
		return Boolean.hashCode(this.active);
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ImmersiveStage)) return false;
		ImmersiveStage that = (ImmersiveStage) other;
		return this.active == that.active;
	}
}
