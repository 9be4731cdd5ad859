/*
 * Failed ApiResult holding an error code and message; toString prints both as Error(code,
 * message).
 */
package ai.dalsano.sdk.internal

internal data class ApiError(
    val code: String,
    val message: String,
) : ApiResult() {
    override fun toString(): String = "Error(code=$code, message=$message)"
}
