package ai.dalsano.sdk.internal

import android.content.Context

/**
 * sourceUserId and sourceId may be null. apiHostOverride is null unless given.
 */
internal data class SdkConfig(
    val apiKey: String,
    val applicationContext: Context,
    val installId: String,
    val sourceUserId: String?,
    val sourceId: String?,
    val apiHostOverride: String? = null,
)
