/*
 * Blocked gate outcome that pairs a public failure reason with an internal code.
 */
package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FailureReason

internal data class GateBlocked(
  val reason: FailureReason,
  val internalCode: InternalCode,
) : GateResult
