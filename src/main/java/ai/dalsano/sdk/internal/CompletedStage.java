package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stage carrying a ReviewGate that may be null.
 */
public final class CompletedStage extends Stage {
    @Nullable
    public final ReviewGate reviewGate;

    public CompletedStage(@Nullable ReviewGate reviewGate) {
        this.reviewGate = reviewGate;
    }

    @NotNull
    public String toString() {
        return "Completed(reviewGate=" + this.reviewGate + ")";
    }

    public int hashCode() {
        // A null gate hashes to 0.
        if (this.reviewGate == null) {
            return 0;
        }
        return this.reviewGate.hashCode();
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedStage)) {
            return false;
        }
        CompletedStage completedStage = (CompletedStage) obj;
        // The gate is compared by reference, so two stages holding equal but distinct gates are
        // not equal.
        // Gates compare by reference; two null gates are equal and both hash to 0.
        if (this.reviewGate != completedStage.reviewGate) {
            return false;
        }
        return true;
    }
}
