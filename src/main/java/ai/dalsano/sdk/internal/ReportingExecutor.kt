/*
 * Runs reporting work on a single thread, either immediately or after a delay, so tasks never
 * overlap. Submissions the executor rejects are dropped silently. For those, schedule returns a
 * cancellable that does nothing.
 */
package ai.dalsano.sdk.internal

import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ReportingExecutor {
    /**
     * The daemon flag keeps this thread from holding the JVM open.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "dalsano-reporting").apply { isDaemon = true }
    }

    fun execute(action: () -> Unit) {
        try {
            executor.execute(action)
        } catch (_: RejectedExecutionException) {
        }
    }

    fun schedule(delayMillis: Long, action: () -> Unit): ScheduledCancellable = try {
        val future = executor.schedule(Runnable { action() }, delayMillis, TimeUnit.MILLISECONDS)
        // cancel(false) stops a task that has not started yet but lets a running one finish.
        ScheduledCancellable { future.cancel(false) }
    } catch (_: RejectedExecutionException) {
        ScheduledCancellable {}
    }
}
