package ai.dalsano.sdk.internal

/** Outcome of one HTTP POST: a [Response], a timeout, or a network error. */
@Internal
sealed class HttpResult {
    /** The server did not answer in time. */
    object Timeout : HttpResult()

    /** The request could not be sent or read. */
    object NetworkError : HttpResult()

    /** The server answered; see [ai.dalsano.sdk.internal.Response]. */
    typealias Response = ai.dalsano.sdk.internal.Response
}
