package ai.dalsano.sdk.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class ReservedKeys {
	public static final Set RESERVED_KEYS;

	static {
		// Two fixed keys; setOf yields a read-only set with duplicates collapsed.
		RESERVED_KEYS = SetsKt.setOf(new String[]{ "live", "fs_ctx" });
	}
}
