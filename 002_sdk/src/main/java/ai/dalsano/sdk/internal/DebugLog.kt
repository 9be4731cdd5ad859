package ai.dalsano.sdk.internal

import android.os.Debug
import android.util.Log

internal object DebugLog {

    /**
     * Messages are dropped unless debug flags are on or a debugger is attached.
     */
    val logger: LogFunction = LogFunction { message ->
        if (DebugFlags.enabled || Debug.isDebuggerConnected()) {
            Log.w("StudySdk", message)
        }
    }
}
