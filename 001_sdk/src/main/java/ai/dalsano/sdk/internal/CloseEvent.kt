package ai.dalsano.sdk.internal

/**
 * Stateless shared instance; equality is by identity.
 */
internal object CloseEvent : Event()

/** The uploader's name for a send that failed and is retried later. */
internal typealias Failure = CloseEvent
