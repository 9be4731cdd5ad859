package ai.dalsano.sdk.internal

/**
 * Tells when the app goes to the background. Implemented by [AppForegroundTracker].
 */
internal interface BackgroundNotifier {
    /**
     * Calls [onBackground] each time the app goes to the background.
     */
    fun submitBackground(onBackground: () -> Unit)

    /**
     * Stops telling.
     */
    fun detach()
}
