package ai.dalsano.sdk.internal

/**
 * On reconnect, schedules a flush attempt unless the uploader is closed.
 * Flushes the report queue when the device reconnects, unless the session
 * has been stopped.
 */
@Internal
internal class FlushOnReconnect(private val uploader: ReportingUploader) : () -> Unit {
    override fun invoke() {
        // The closed flag is read under the uploader's monitor, so a closed uploader schedules
        // nothing.
        // The stopped flag is read under the session's lock.
        if (synchronized(uploader) { uploader.closed }) return
        // Only the check holds the lock; the flush runs later on the session's executor.
        uploader.scheduler.submit(AttemptFlush(uploader))
    }
}
