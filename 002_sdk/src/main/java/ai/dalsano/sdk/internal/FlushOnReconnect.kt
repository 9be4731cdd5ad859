package ai.dalsano.sdk.internal

/**
 * Flushes the report queue when the device reconnects, unless the session
 * has been stopped.
 */
internal class FlushOnReconnect(private val session: ReportingSession) : () -> Unit {

    override fun invoke() {
        // The stopped flag is read under the session's lock.
        val stopped = synchronized(session) { session.isStopped }
        if (stopped) return
        // Only the check holds the lock; the flush runs later on the session's executor.
        session.executor.execute(FlushTask(session))
    }
}
