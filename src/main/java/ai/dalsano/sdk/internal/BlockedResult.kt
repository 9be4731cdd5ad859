package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FailureReason

/**
 * A blocked outcome carrying its [FailureReason].
 */
internal data class BlockedResult(val reason: FailureReason) : BlockedState {
    /**
     * Log form: Blocked(reason=…) using the reason's own toString.
     */
    override fun toString(): String = "Blocked(reason=$reason)"
}
