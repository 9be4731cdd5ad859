package ai.dalsano.sdk.internal

import android.content.Context

/**
 * Holds the backing install-id [Listener].
 */
internal class InstallIdStore2(
    private val backing: Listener,
) {
    /**
     * Wraps an InstallIdStore built from the context as the backing listener.
     */
    constructor(context: Context) : this(InstallIdStore(context))

    private companion object {
        val INSTANCE_LOCK = Any()
    }
}
