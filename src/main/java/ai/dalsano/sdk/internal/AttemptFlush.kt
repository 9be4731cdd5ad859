package ai.dalsano.sdk.internal

/** Runs the uploader's flush attempt. */
@Internal
internal class AttemptFlush(private val uploader: ReportingUploader) : () -> Unit {
    override fun invoke() {
        // Runs on the scheduler thread when submitted by FlushOnReconnect or FlushOnBackground.
        uploader.flush()
    }
}
