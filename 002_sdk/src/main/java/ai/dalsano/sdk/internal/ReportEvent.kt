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
    }
}
