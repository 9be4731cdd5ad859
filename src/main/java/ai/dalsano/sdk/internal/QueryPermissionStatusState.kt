package ai.dalsano.sdk.internal

/**
 * A parsed `queryPermissionStatus` message: the query id to reply to and the capabilities asked
 * about, in the page's order.
 */
internal data class QueryPermissionStatusState(
    val queryId: String,
    val capabilities: List<String>,
) : StageState()
