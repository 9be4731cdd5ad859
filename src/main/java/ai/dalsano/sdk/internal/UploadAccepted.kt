package ai.dalsano.sdk.internal

/**
 * The server took the batch (202); its events leave the queue.
 */
internal data class UploadAccepted(val eventIds: Set<String>) : UploadResult()
