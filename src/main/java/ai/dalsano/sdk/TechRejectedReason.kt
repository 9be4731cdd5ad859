package ai.dalsano.sdk

/** The reason carried by a tech-rejected status or result. */
enum class TechRejectedReason {
    /**
     * InterviewStatus.fromWire only ever produces Safety or GeneralError.
     */
    AlreadyParticipated,
    Safety,
    GeneralError,
    AlreadyPresenting,
}
