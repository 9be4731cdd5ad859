package ai.dalsano.sdk.internal


/** Successful result carrying the returned [statuses]. */
internal data class SyncSuccess(val statuses: Map<*, *>) : FetchResult() {
    /**
     * Logs label this as "Success".
     */
    override fun toString(): String = "Success(statuses=$statuses)"
}
