package ai.dalsano.sdk.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class ReservedKeys {
    /**
     * Membership is by exact, case-sensitive String equality.
     */
    // Two fixed keys; setOf yields a read-only set with duplicates collapsed.
    public static final Set<String> reservedKeys = SetsKt.setOf("live", "fs_ctx");
}
