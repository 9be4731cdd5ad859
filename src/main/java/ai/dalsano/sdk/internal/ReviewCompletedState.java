/*
 * A StageState carrying an optional ReviewGate, with toString, hashCode and equals all derived
 * from it. A null gate hashes to 0 and prints as reviewGate=null.
 */
package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReviewCompletedState extends StageState {

    @Nullable
    public final ReviewGate reviewGate;

    public ReviewCompletedState(@Nullable ReviewGate reviewGate) {
        this.reviewGate = reviewGate;
    }

    @NotNull
    public String toString() {
        return "Completed(reviewGate=" + this.reviewGate + ")";
    }

    public int hashCode() {
        if (this.reviewGate == null) {
            return 0;
        }
        return this.reviewGate.hashCode();
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReviewCompletedState)) {
            return false;
        }
        ReviewCompletedState reviewCompletedState = (ReviewCompletedState) obj;
        // Gates compare by reference, not equals, so distinct but equal gates make unequal states,
        // while two null gates match.
        if (this.reviewGate != reviewCompletedState.reviewGate) {
            return false;
        }
        return true;
    }
}
