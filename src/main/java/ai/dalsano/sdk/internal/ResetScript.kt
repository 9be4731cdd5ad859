/*
 * Builds a self-invoking script that deletes two properties from window.dalsano. When
 * window.dalsano is missing, the script does nothing rather than throwing.
 */
package ai.dalsano.sdk.internal

/**
 * Clears what the SDK put on the page: the device settings and the queued SDK events.
 */
internal object ResetScript {
    fun build(): String =
        "(function(){" +
            "if(window.dalsano){delete window.dalsano.deviceSettings;delete window.dalsano.__sdkEvents;}" +
            "})();"
}
