package ai.dalsano.sdk.internal

import android.content.Context

/**
 * Holds the backing install-id [Listener].
 */
internal class InstallIdStore2(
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

/** Dalsano's name for [InstallIdStore2]. */
internal typealias InstallIdStore = InstallIdStore2

internal typealias InstallIdBacking = Listener
