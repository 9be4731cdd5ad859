/*
 * Diagnostic codes, each with value holding the snake_case string sent beside a public failure.
 * Grouped by name, they cover setup and identity, building the study URL, launching, the
 * handshake, the status fetch, and web view loading and the bridge.
 */
package ai.dalsano.sdk.internal

/** Diagnostic code reported beside a public failure. */
internal enum class InternalCode(val value: String) {
    NotInitialized("not_initialized"),
    NotIdentified("not_identified"),
    StudyNotFound("study_not_found"),
    UrlBuildSourceIdUnresolved("url_build_source_id_unresolved"),
    UrlBuildTokenUnresolvable("url_build_token_unresolvable"),
    UrlBuildTemplateInvalid("url_build_template_invalid"),
    ActivityLaunchFailed("activity_launch_failed"),
    InvalidApiKey("invalid_api_key"),
    BundleIdNotRegistered("bundle_id_not_registered"),
    HandshakeNetwork("handshake_network"),
    HandshakeTimeout("handshake_timeout"),
    HandshakeUnexpected("handshake_unexpected"),
    NetworkRetriesExhausted("network_retries_exhausted"),
    StatusTooManyStudies("status_too_many_studies"),
    StatusBadRequest("status_bad_request"),
    StatusWorkerFailed("status_worker_failed"),
    WebviewLoadFailed("webview_load_failed"),
    WebviewRendererGone("webview_renderer_gone"),
    WebviewSetupFailed("webview_setup_failed"),
    BridgeProtocolMismatch("bridge_protocol_mismatch"),
    /**
     * The catch-all for failures that no more specific code covers.
     */
    Other("other"),
}
