package ai.dalsano.sdk.internal

import android.content.Context

/**
 * userId and sourceId may be null. apiHostOverride is null unless given.
 */
internal data class DalsanoConfig(
    val apiKey: String,
    val context: Context,
    val installId: String,
    val userId: String?,
    val sourceId: String?,
    val onShown: (() -> Unit)?,
    val onStatus: ((InternalCode?) -> Unit)?,
    val apiHostOverride: String? = null,
)
