package ai.dalsano.sdk.internal

import android.content.Context

/**
 * Holds the backing install-id [Listener].
 */
internal class InstallIdStore(
    val backing: Listener,
) {
    /**
     * Wraps an InstallIdStore built from the context as the backing listener.
     */
    constructor(context: Context) : this(PreferencesInstallIdBacking(context))

    companion object {
        val INSTANCE_LOCK = Any()

        /** Guards reading and creating the install id. */
        val lock: Any
            get() = INSTANCE_LOCK
    }
}

internal typealias InstallIdBacking = Listener
