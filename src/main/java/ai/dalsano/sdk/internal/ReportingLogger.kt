package ai.dalsano.sdk.internal

import android.os.Debug
import android.util.Log

internal class ReportingLogger {
    /**
     * Messages are lambdas, so the text is built only when logging is enabled.
     * Messages are built only when the app is debuggable or a debugger is attached. Otherwise the
     * lambda never runs.
     */
    val emit: (() -> String) -> Unit = { message ->
        logWarning(message)
    }

    fun logRecovered() {
        emit { describeRecovered() }
    }

    fun logStorageFailure() {
        emit { describeStorageFailure() }
    }

    /**
     * Logs a failed read or write of the queue.
     */
    fun recordError() = logStorageFailure()

    fun logEvicted(count: Int) {
        emit { describeEvicted(count) }
    }

    /**
     * A null status means the reports were dropped for size.
     */
    fun logDropped(count: Int, status: Int?) {
        emit { describeDropped(count, status) }
    }

    fun logRetry(delay: Long) {
        emit { describeRetry(delay) }
    }

    fun logReport(report: EventReport) {
        emit { formatReport(report) }
    }

    companion object {
        fun logWarning(message: () -> String) {
            // Logs only in debuggable apps or while a debugger is attached.
            if (AppContextBinder.debuggable || Debug.isDebuggerConnected()) {
                Log.w("Dalsano", message())
            }
        }

        /**
         * Logs the full serialized report.
         */
        fun formatReport(report: EventReport): String = ReportUploader.payloadOf(report)

        fun describeDropped(count: Int, status: Int?): String {
            // A null status marks a report dropped for size rather than by the server.
            val statusText = status?.toString() ?: "oversized"
            return "[reporting] permanently dropped count=$count status=$statusText"
        }

        fun describeRetry(delay: Long): String = "[reporting] retry scheduled delay_ms=$delay"

        fun describeEvicted(count: Int): String = "[reporting] queue evicted count=$count"

        fun describeRecovered(): String = "[reporting] queue recovered from corruption"

        fun describeStorageFailure(): String = "[reporting] storage failed"
    }
}
