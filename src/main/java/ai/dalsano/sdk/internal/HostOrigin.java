package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostOrigin implements Origin {
    public static final HostOrigin INSTANCE = new HostOrigin();

    @NotNull
    public String toString() {
        return "Host";
    }

    public int hashCode() {
        // The fixed hash stays consistent with equals, which treats every HostOrigin as equal.
        return -814573426;
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Any HostOrigin equals INSTANCE, even one built with the public default constructor.
        if (!(obj instanceof HostOrigin)) {
            return false;
        }
        return true;
    }
}
