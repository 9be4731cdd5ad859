/*
 * Forces the main-thread handler into existence while being constructed. The bootstrap argument is
 * accepted but never read.
 */
package ai.dalsano.sdk.internal

/**
 * Runs once, when [Bootstrap] is first used: it creates the main-thread handler that
 * Bootstrap.post hands results to.
 */
internal class StartupController(@Suppress("UNUSED_PARAMETER") bootstrap: Bootstrap) {
    init {
        MainThread.mainHandler.value
    }
}
