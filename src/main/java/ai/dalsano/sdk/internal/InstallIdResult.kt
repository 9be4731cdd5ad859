package ai.dalsano.sdk.internal

/**
 * An install ID and whether it was newly created.
 */
internal data class InstallIdResult(
    val value: String,
    val created: Boolean,
)
