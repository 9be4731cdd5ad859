/*
 * Four states: not started, running, and the two end states.
 */
package ai.dalsano.sdk.internal

/** Lifecycle of the API handshake that init() starts. */
internal enum class HandshakeState {
    Uninitialized,
    Handshaking,
    Validated,
    Invalid,
}
