package ai.dalsano.sdk.internal

/** On reconnect, schedules a flush attempt unless the uploader is closed. */
@Internal
internal class FlushOnReconnect(private val uploader: ReportingUploader) : () -> Unit {
    override fun invoke() {
        // The closed flag is read under the uploader's monitor, so a closed uploader schedules
        // nothing.
        if (synchronized(uploader) { uploader.closed }) return
        uploader.scheduler.submit(AttemptFlush(uploader))
    }
}
