/*
 * Runs transport work on one daemon thread, one task at a time in submission order. tryExecute
 * reports whether the task was accepted, returning false instead of throwing when the executor
 * rejects it.
 */
package ai.dalsano.sdk.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class TransportExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "dalsano-reporting-transport").apply { isDaemon = true }
    }

    fun tryExecute(action: () -> Unit): Boolean = try {
        executor.execute(action)
        true
    } catch (_: RejectedExecutionException) {
        false
    }
}
