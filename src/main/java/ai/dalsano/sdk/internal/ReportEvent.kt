package ai.dalsano.sdk.internal

/**
 * A reported event: its `event_id`, the raw event JSON and that JSON's UTF-8 size in bytes.
 */
internal class ReportEvent(val eventId: String, val json: String) {
    /**
     * Kotlin's toByteArray defaults to UTF-8, so "é" counts as 2 bytes. The size is computed once,
     * at construction.
     */
    val sizeInBytes: Int = json.toByteArray().size

    internal companion object {
        // The fields an event may carry.
        val knownKeys = setOf(
            "event_id", "event_name", "event_ts", "sequence_number", "network", "config_id",
            "received_ts", "fuid", "country", "environment", "key_tier"
        )

        /** The events Dalsano reports, by their [ReportEventName]. */
        val Initialized get() = ReportEventName.Initialized
        val Identified get() = ReportEventName.Identified
        val IdentifyRejected get() = ReportEventName.IdentifyRejected
        val HandshakeSucceeded get() = ReportEventName.HandshakeSucceeded
        val HandshakeFailed get() = ReportEventName.HandshakeFailed
        val FetchCalled get() = ReportEventName.FetchCalled
        val FetchResolved get() = ReportEventName.FetchResolved
        val PresentCalled get() = ReportEventName.PresentCalled
        val PresentResolved get() = ReportEventName.PresentResolved
        val InterviewRevealed get() = ReportEventName.InterviewRevealed
    }
}
