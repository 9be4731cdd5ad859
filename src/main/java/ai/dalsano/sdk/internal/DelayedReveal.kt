/*
 * Runs a reveal callback at most once, after a delay clamped to 0–5000 ms. reveal hands the work
 * to a Scheduler that returns a Cancellable. The scheduled work goes through runIfFirst, which
 * checks and sets the revealed flag under the object's lock, so the callback runs once even if two
 * paths race. The default scheduler posts to the Android main looper through reflection; if any of
 * those lookups or calls throws, it sleeps on a daemon thread instead.
 */
package ai.dalsano.sdk.internal

internal class DelayedReveal(
    private val schedule: Scheduler = defaultScheduler,
    delayMs: Long = 0L,
) {
    /**
     * The delay is clamped to 0–5000 ms. For example, -10 runs immediately and 9000 waits 5000.
     */
    private val delayMillis = delayMs.coerceIn(0L, 5000L)
    /**
     * Never cleared, so once a reveal is scheduled, every later reveal call returns early for the
     * life of the object.
     */
    private var pendingTask: Cancellable? = null
    private var revealed = false

    @Synchronized
    fun reveal(onReveal: Runnable) {
        // Only the first call takes effect. Later calls are ignored while a reveal is pending or
        // after it has run.
        if (revealed || pendingTask != null) {
            return
        }
        // With zero delay, onReveal runs synchronously on the calling thread while the monitor is
        // held.
        if (delayMillis == 0L) {
            revealed = true
            onReveal.run()
            return
        }
        // Example: with delayMs 300, runIfFirst is scheduled 300 ms later, and a second reveal
        // call in that time stops at the early check.
        pendingTask = schedule.schedule(
            delayMillis,
            Runnable { runIfFirst(onReveal) },
        )
    }

    private fun runIfFirst(onReveal: Runnable) {
        // The flag is checked and set under the lock so that only one run happens. The callback
        // then runs outside the lock.
        synchronized(this) {
            if (revealed) {
                return
            }
            revealed = true
        }
        onReveal.run()
    }

    private companion object {
        val defaultScheduler: Scheduler = Scheduler { delayMillis, work ->
            scheduleReveal(delayMillis, work)
        }

        // Posts to the main looper through reflection; falls back to a daemon thread when that is unavailable.
        fun scheduleReveal(delayMillis: Long, work: Runnable): Cancellable =
            try {
                // If any lookup or call in this block throws, the catch below starts a thread
                // instead.
                val handlerClass = Class.forName("android.os.Handler")
                val looperClass = Class.forName("android.os.Looper")
                val mainLooper = looperClass.getMethod("getMainLooper").invoke(null)
                val handler = handlerClass.getConstructor(looperClass).newInstance(mainLooper)
                // Long.TYPE selects the postDelayed overload that takes a primitive long.
                val postDelayed = handlerClass.getMethod("postDelayed", Runnable::class.java, java.lang.Long.TYPE)
                val removeCallbacks = handlerClass.getMethod("removeCallbacks", Runnable::class.java)
                postDelayed.invoke(handler, work, delayMillis)
                // Cancelling removes the same Runnable instance that was posted.
                Cancellable { removeCallbacks.invoke(handler, work) }
            } catch (_: Throwable) {
                val thread = Thread {
                    try {
                        Thread.sleep(delayMillis)
                        work.run()
                    } catch (_: InterruptedException) {
                        // Cancelled before the delay elapsed.
                    }
                }
                // Daemon, so a pending reveal never keeps the process alive. An interrupt during
                // the sleep skips the work.
                thread.isDaemon = true
                thread.start()
                // An interrupt during the sleep skips the work; once work has started, the
                // interrupt only sets the thread's flag.
                Cancellable { thread.interrupt() }
            }
    }
}
