package ai.dalsano.sdk.internal

/**
 * The failures of a status fetch, under the names Dalsano maps them by. Each is one of the
 * messages that InterviewStatusRepository answers with.
 */
internal object FetchOutcome {
    typealias NetworkError = FocusMessage
    typealias InvalidApiKey = ResizeMessage
    typealias BundleIdNotRegistered = ReloadMessage
    typealias TooManyStudies = ScrollMessage
    typealias BadRequest = NavigateMessage
    typealias Other = CloseMessage
}
