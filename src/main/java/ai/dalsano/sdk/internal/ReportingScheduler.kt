/*
 * Runs blocks one at a time, either at once or after a delay, on a single daemon thread that does
 * not keep the process alive. After shutdown, rejected work is dropped quietly: submit does
 * nothing, and schedule returns a Registration that does nothing.
 */
package ai.dalsano.sdk.internal

import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Serial scheduler backed by a single daemon thread. */
@Internal
class ReportingScheduler {

    internal val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { runnable ->
            newDaemonThread("sdk-reporting", runnable)
        }

    fun submit(block: () -> Unit) {
        try {
            executor.execute(block)
        } catch (e: RejectedExecutionException) {
            // shutdown in progress: a late submission is dropped
        }
    }

    fun schedule(delayMillis: Long, block: () -> Unit): Registration {
        val future = try {
            executor.schedule(block, delayMillis, TimeUnit.MILLISECONDS)
        } catch (e: RejectedExecutionException) {
            return Registration {}
        }
        // cancel(false) stops a block that has not started yet but lets a running one finish.
        return Registration { future.cancel(false) }
    }

    private companion object {
        fun newDaemonThread(name: String, runnable: Runnable): Thread =
            Thread(runnable, name).apply { isDaemon = true }
    }
}
