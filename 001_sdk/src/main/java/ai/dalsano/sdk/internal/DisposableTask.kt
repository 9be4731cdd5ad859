package ai.dalsano.sdk.internal

/**
 * The timer's name for a scheduled callback that can still be cancelled.
 */
internal typealias DisposableTask = PendingTask
