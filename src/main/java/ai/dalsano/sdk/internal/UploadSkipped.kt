/*
 * One shared UploadResult instance that carries no event ids, unlike UploadAccepted and
 * UploadRejected.
 */
package ai.dalsano.sdk.internal

internal object UploadSkipped : UploadResult()
