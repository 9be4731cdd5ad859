/*
 * A Stage carrying one boolean, active, with value semantics: toString, hashCode and equals all
 * derive from that flag alone. Two instances with the same flag are interchangeable as map keys.
 * Its toString text matches ImmersiveStageState's, so logs don't tell the two apart.
 */
package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImmersiveStageFlag extends Stage {
    public final boolean active;

    public ImmersiveStageFlag(boolean active) {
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
        if (!(obj instanceof ImmersiveStageFlag)) {
            return false;
        }
        ImmersiveStageFlag immersiveStageFlag = (ImmersiveStageFlag) obj;
        // Only the flag is compared, because the type check above already rejects
        // ImmersiveStageState and other Stage subclasses.
        if (this.active != immersiveStageFlag.active) {
            return false;
        }
        return true;
    }
}
