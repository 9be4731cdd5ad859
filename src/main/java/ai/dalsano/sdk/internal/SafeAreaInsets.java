/*
 * An immutable value of four integer insets, kept in top, right, bottom, left order, the order the
 * constructor takes them. toString, hashCode and equals all use all four fields.
 */
package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SafeAreaInsets {
    public final int top;
    public final int right;
    public final int bottom;
    public final int left;

    public SafeAreaInsets(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @NotNull
    public String toString() {
        return "SafeAreaInsets(top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ", left=" + this.left + ")";
    }

    public int hashCode() {
        // Each step multiplies by 31 and then adds the next field, wrapping on int overflow.
        // Insets 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810.
        return (((((Integer.hashCode(this.top) * 31) + Integer.hashCode(this.right)) * 31) + Integer.hashCode(this.bottom)) * 31) + Integer.hashCode(this.left);
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SafeAreaInsets)) {
            return false;
        }
        SafeAreaInsets safeAreaInsets = (SafeAreaInsets) obj;
        // Fields are checked in the same order as the hash, and the first mismatch returns false.
        if (this.top != safeAreaInsets.top) {
            return false;
        }
        if (this.right != safeAreaInsets.right) {
            return false;
        }
        if (this.bottom != safeAreaInsets.bottom) {
            return false;
        }
        if (this.left != safeAreaInsets.left) {
            return false;
        }
        return true;
    }
}
