/*
 * Five refusal reasons; value is a readable phrase with spaces rather than a snake_case code.
 */
package ai.dalsano.sdk.internal

/** Why present() refused before launching the screen. */
internal enum class LaunchError(val value: String) {
    MissingStudyId("missing study id"),
    UserNotIdentified("user not identified"),
    SourceIdUnresolved("source id unresolved"),
    UnresolvableToken("unresolvable token"),
    InvalidTemplate("invalid template"),
}
