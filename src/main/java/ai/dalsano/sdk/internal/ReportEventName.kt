/*
 * Ten events. Fetch and present each have a called event and a resolved event, and the rest cover
 * setup, identify, the handshake and the reveal.
 */
package ai.dalsano.sdk.internal

/** Events that Dalsano reports; [value] is the report's `event_name`. */
internal enum class ReportEventName(val value: String) {
    Initialized("sdk_initialized"),
    Identified("identified"),
    IdentifyRejected("identify_rejected"),
    HandshakeSucceeded("handshake_succeeded"),
    HandshakeFailed("handshake_failed"),
    FetchCalled("fetch_called"),
    FetchResolved("fetch_resolved"),
    PresentCalled("present_called"),
    PresentResolved("present_resolved"),
    InterviewRevealed("interview_revealed"),
}
