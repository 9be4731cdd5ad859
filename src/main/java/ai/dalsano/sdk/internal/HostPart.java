/*
 * A stateless template part for the host. All instances are equal and share one hash, and toString
 * prints Host.
 */
package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostPart implements TemplatePart {
    /**
     * The instance to use; any other instance can replace it, since they are equal.
     */
    public static final HostPart INSTANCE = new HostPart();

    @NotNull
    public String toString() {
        return "Host";
    }

    public int hashCode() {
        // The fixed hash stays consistent with equals, which treats every HostPart as equal.
        return -814573426;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Any HostPart equals INSTANCE, even one built with the public default constructor.
        if (!(obj instanceof HostPart)) {
            return false;
        }
        return true;
    }
}
