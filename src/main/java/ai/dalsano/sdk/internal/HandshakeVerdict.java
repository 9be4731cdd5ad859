package ai.dalsano.sdk.internal;

/**
 * How a handshake ended: HandshakeAccepted or one of the failure verdicts; it declares
 * no methods.
 */
public sealed interface HandshakeVerdict permits BundleIdNotRegisteredVerdict, InvalidApiKeyVerdict, NetworkErrorVerdict,
        TimeoutVerdict, UnexpectedVerdict, HandshakeAccepted {
}
