package ai.dalsano.sdk.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/** Serial daemon-thread executor for reporting transport work. */
@Internal
class ReportingTransport {

    /**
     * A single daemon thread runs tasks in submission order and does not keep the process alive.
     */
    internal val executor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            newDaemonThread("sdk-reporting-transport", runnable)
        }

    /** @return false when the executor rejects the task. */
    fun submit(block: () -> Unit): Boolean {
        return try {
            executor.execute(block)
            // True means only that the task was accepted, not that it ran or succeeded.
            true
        } catch (e: RejectedExecutionException) {
            false // shutdown in progress: a late callback is dropped
        }
    }

    companion object {
        private fun newDaemonThread(name: String, runnable: Runnable): Thread =
            Thread(runnable, name).apply { isDaemon = true }
    }
}
