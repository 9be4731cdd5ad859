package ai.dalsano.sdk.internal

/**
 * The server refused these events for good; they leave the queue. [status] is null for an
 * event too large to send.
 */
internal data class UploadRejected(val eventIds: Set<String>, val status: Int?) : UploadResult()
