package ai.dalsano.sdk.internal

import android.os.Debug
import android.util.Log

/**
 * Logs warnings under the `Dalsano` tag only when debug logging is enabled
 * or a debugger is attached.
 */
internal object DebugLog {

    /**
     * Messages are dropped unless debug flags are on or a debugger is attached.
     */
    val logSink: Logger = Logger { message -> logDebug(message) }

    private fun logDebug(message: String) {
        // Output needs either the debug flag or an attached debugger, otherwise the message is
        // dropped.
        if (!AppContextBinder.debuggable && !Debug.isDebuggerConnected()) return
        Log.w("Dalsano", message)
    }
}
