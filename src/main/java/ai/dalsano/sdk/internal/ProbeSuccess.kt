package ai.dalsano.sdk.internal

import ai.dalsano.sdk.InterviewStatus

/**
 * Status per study, keyed by id.
 */
internal data class ProbeSuccess(val statuses: Map<String, InterviewStatus>) : BridgeMessage()
