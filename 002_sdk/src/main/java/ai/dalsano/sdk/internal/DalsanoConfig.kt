package ai.dalsano.sdk.internal

/**
 * Plain value holder. Equality and copy come from the data class.
 */
data class DalsanoConfig(
    val publicId: String,
    val env: Environment,
    val params: Map<String, String>,
    val installId: String,
    val sourceUserId: String?,
    val sourceId: String?,
    val renderedUrl: String?,
    val renderedKeys: List<String>,
)
