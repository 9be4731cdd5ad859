/*
 * Holds only type aliases. FetchOutcome.NetworkError, for example, names the same class as
 * FetchNetworkError, so matching on either name matches that one class; no new types are declared.
 */
package ai.dalsano.sdk.internal

/**
 * The failures of a status fetch, under the names Dalsano maps them by. Each is one of the
 * messages that InterviewStatusRepository answers with.
 */
internal object FetchOutcome {
    typealias NetworkError = FetchNetworkError
    typealias InvalidApiKey = FetchInvalidApiKey
    typealias BundleIdNotRegistered = FetchBundleIdNotRegistered
    typealias TooManyStudies = FetchTooManyStudies
    typealias BadRequest = FetchBadRequest
    typealias Other = FetchOtherError
}
