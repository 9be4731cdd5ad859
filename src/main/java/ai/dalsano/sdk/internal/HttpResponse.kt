/*
 * A POST outcome: either a response with its status and body, or a failure with neither.
 */
package ai.dalsano.sdk.internal

internal sealed class HttpOutcome

internal data class HttpResponse(val status: Int, val body: String) : HttpOutcome() {
    override fun toString(): String = "Response(status=$status, body=$body)"
}

internal object HttpFailure : HttpOutcome()
