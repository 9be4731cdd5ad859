package ai.dalsano.sdk.internal

/** HTTP response. */
@Internal
data class Response(val status: Int, val body: String) : HttpResult()
