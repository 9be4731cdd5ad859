package ai.dalsano.sdk.internal

import android.os.Debug
import android.util.Log

class ReportingLogger {
    /**
     * Messages are built only when the app is debuggable or a debugger is attached. Otherwise the
     * lambda never runs.
     */
    private val emit: (() -> String) -> Unit = { message ->
        if (DebugFlags.debuggable || Debug.isDebuggerConnected()) {
            Log.i("Dalsano", message())
        }
    }

    /**
     * A null status means the reports were dropped for size.
     */
    fun logDropped(count: Int, status: Int?) = emit {
        "[reporting] permanently dropped count=$count status=${status ?: "oversized"}"
    }

    fun logRetry(delayMs: Long) = emit {
        "[reporting] retry scheduled delay_ms=$delayMs"
    }

    fun logRecovered() = emit {
        "[reporting] queue recovered from corruption"
    }

    fun logStorageFailure() = emit {
        "[reporting] storage failed"
    }
}
