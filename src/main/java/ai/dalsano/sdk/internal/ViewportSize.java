/*
 * Immutable value holding four edge sizes (top, right, bottom, left), with field-by-field equality
 * and hashing.
 */
package ai.dalsano.sdk.internal;

public final class ViewportSize {
	public final int top;
	public final int right;
	public final int bottom;
	public final int left;

	public ViewportSize(int top, int right, int bottom, int left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}

	@Override
	public final String toString() {
		return "SafeAreaInsets(top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ", left=" + this.left + ")";
	}

	@Override
	public final int hashCode() {
		// Fields are folded in declaration order with multiplier 31. For example, all four equal
		// to 1 gives 1, then 32, then 993, then 30784.
		int result = Integer.hashCode(this.top);
		result = result * 31 + Integer.hashCode(this.right);
		result = result * 31 + Integer.hashCode(this.bottom);
		return result * 31 + Integer.hashCode(this.left);
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof ViewportSize)) return false;
		ViewportSize that = (ViewportSize) other;
		// Fields are compared in the same order, and the first mismatch returns false.
		if (this.top != that.top) return false;
		if (this.right != that.right) return false;
		if (this.bottom != that.bottom) return false;
		return this.left == that.left;
	}
}
