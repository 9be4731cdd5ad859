package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FailureReason

/** Public failure reason together with its diagnostic details. */
internal data class DiagnosticFailure(
    val publicReason: FailureReason,
    val handshakeReason: HandshakeFailureKind,
    val internalCode: InternalCode,
) {
    /** Dalsano's names for [publicReason] and [handshakeReason]. */
    val reason: FailureReason
        get() = publicReason
    val kind: HandshakeFailureKind
        get() = handshakeReason
}
