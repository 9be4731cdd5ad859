package ai.dalsano.sdk.internal

import java.util.concurrent.Executors

/**
 * Runs background work on a fixed pool of daemon threads and delivers each
 * result on the main thread.
 */
internal class BackgroundExecutor : BackgroundRunner {
    private val executor =
        Executors.newFixedThreadPool(4) { runnable ->
            Thread(runnable, "dalsano-status").also { it.isDaemon = true }
        }

    override fun <T> submit(
        work: () -> T,
        fallback: (Throwable) -> T,
        deliver: (T) -> Unit,
    ) {
        val task = Runnable {
            val result = try {
                work()
            } catch (error: Throwable) {
                fallback(error)
            }
            // Both the work result and the fallback result are delivered on the main thread.
            MainThread.runOnMainThread { deliver(result) }
        }
        try {
            executor.execute(task)
        } catch (error: Throwable) {
            // A rejected submission still gets exactly one delivery, with fallback also run on the
            // main thread.
            MainThread.runOnMainThread { deliver(fallback(error)) }
        }
    }

    companion object {
        /** The shared executor behind fetchInterviewStatuses() and present(). */
        val DEFAULT: BackgroundExecutor
            get() = Locator.dispatcher
    }
}
