/*
 * Send result for events rejected for good, with an optional HTTP status.
 */
package ai.dalsano.sdk.internal

internal data class Permanent(val eventIds: Set<String>, val status: Int?) : SendResult()
