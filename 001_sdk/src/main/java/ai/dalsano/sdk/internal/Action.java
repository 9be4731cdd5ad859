package ai.dalsano.sdk.internal;

/**
 * Implemented by DismissAction, BackAction, CloseAction, ReloadAction and RetryAction; it declares
 * no methods.
 */
public sealed interface Action permits DismissAction, BackAction, CloseAction, ReloadAction, RetryAction, HandshakeAccepted {
}
