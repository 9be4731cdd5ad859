/*
 * A StageState holding one boolean, active, with equality, hash and text all derived from it.
 * Boolean.hashCode gives 1231 for true and 1237 for false.
 */
package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImmersiveStageState extends StageState {
    public final boolean active;

    public ImmersiveStageState(boolean active) {
        this.active = active;
    }

    @NotNull
    public String toString() {
        return "ImmersiveStage(active=" + this.active + ")";
    }

    public int hashCode() {
        return Boolean.hashCode(this.active);
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // An ImmersiveStageFlag with the same flag is not equal here, since this type check fails
        // first.
        if (!(obj instanceof ImmersiveStageState)) {
            return false;
        }
        ImmersiveStageState immersiveStageState = (ImmersiveStageState) obj;
        if (this.active != immersiveStageState.active) {
            return false;
        }
        return true;
    }
}
