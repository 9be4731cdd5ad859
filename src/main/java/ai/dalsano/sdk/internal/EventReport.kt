package ai.dalsano.sdk.internal

/**
 * A stored event report.
 *
 * @property eventId the report's `event_id`, used to remove stored rows
 * @property data the report's raw JSON
 */
internal class EventReport(
    val eventId: String,
    val data: String,
) {
    /** Size of [data] in UTF-8 bytes. */
    val byteLength: Int = data.toByteArray(Charsets.UTF_8).size

    /** The uploader's name for [data]. */
    val json: String
        get() = data

    /**
     * The first six keys are the ones ReportParser requires. The remaining five are not checked
     * there.
     */
    internal companion object {
        val KNOWN_KEYS: Set<String> = setOf(
            "event_id",
            "event_name",
            "event_ts",
            "sequence_number",
            "network",
            "config_id",
            "received_ts",
            "fuid",
            "country",
            "environment",
            "key_tier"
        )
    }
}
