/*
 * Send result carrying the accepted event ids, kept in insertion order.
 */
package ai.dalsano.sdk.internal

import java.util.LinkedHashSet

internal data class Accepted(val eventIds: LinkedHashSet<String>) : SendResult()
