package ai.dalsano.sdk.internal

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Production [TaskDispatcher]: a small daemon pool for status work; completion hops to the main
 * handler. [fallback] is invoked if [work] throws or the pool rejects the task, so [deliver]
 * always runs.
 */
internal class StatusExecutor : TaskDispatcher {

    /**
     * Threads are daemons, so the pool never keeps the process alive. At most four status tasks
     * run at once, and the rest queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(POOL_SIZE, ::newDaemonThread)

    override fun <T> execute(
        work: () -> T,
        fallback: (Throwable) -> T,
        deliver: (T) -> Unit
    ) {
        val task = Runnable { runAndDeliver(work, fallback, deliver) }
        try {
            // When the pool rejects the task, fallback runs on the main thread. When work throws,
            // fallback runs on a pool thread.
            executor.execute(task)
        } catch (error: Throwable) {
            MainHandler.runOnMainThread { deliver(fallback(error)) }
        }
    }

    private fun <T> runAndDeliver(work: () -> T, fallback: (Throwable) -> T, deliver: (T) -> Unit) {
        val result = try {
            work()
        } catch (error: Throwable) {
            fallback(error)
        }
        // deliver always runs on the main handler, with work's result or fallback's.
        MainHandler.runOnMainThread { deliver(result) }
    }

    private companion object {
        const val POOL_SIZE = 4

        fun newDaemonThread(runnable: Runnable): Thread =
            Thread(runnable, "sdk-status").apply { isDaemon = true }
    }
}
