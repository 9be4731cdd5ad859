package ai.dalsano.sdk.internal

/**
 * A permission-status query.
 *
 * @property id the query id
 * @property capabilities the capabilities it covers
 */
internal data class QueryPermissionStatus(
    val id: String,
    val capabilities: List<String>,
) : Stage()
