package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FailureReason

/** Public failure reason together with its diagnostic details. */
internal data class DiagnosticFailure(
    val reason: FailureReason,
    val kind: HandshakeFailureKind,
    val internalCode: InternalCode,
)
