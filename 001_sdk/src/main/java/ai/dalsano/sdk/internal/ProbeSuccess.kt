package ai.dalsano.sdk.internal

/**
 * Status per capability, keyed by string.
 */
internal data class ProbeSuccess(val statuses: Map<String, CapabilityStatus>) : ProbeOutcome()
