package ai.dalsano.sdk.internal

import ai.dalsano.sdk.InterviewStatus

/**
 * Status per capability, keyed by string.
 */
internal data class ProbeSuccess(val statuses: Map<String, CapabilityStatus>) : ProbeOutcome()

internal typealias ProbeOutcome = BridgeMessage
internal typealias CapabilityStatus = InterviewStatus
