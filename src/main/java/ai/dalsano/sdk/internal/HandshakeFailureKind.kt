/*
 * Four kinds, each carrying its snake_case report string in value.
 */
package ai.dalsano.sdk.internal

/** Why a handshake failed, as written into the HandshakeFailed report. */
internal enum class HandshakeFailureKind(val value: String) {
    InvalidApiKey("invalid_api_key"),
    BundleIdNotRegistered("bundle_id_not_registered"),
    Network("network"),
    Unexpected("unexpected"),
}
