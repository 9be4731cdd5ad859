/*
 * Failed ReportingResult holding an error code and message; toString prints Error(code, message).
 */
package ai.dalsano.sdk.internal

data class ReportingError(
    val code: String,
    val message: String,
) : ReportingResult() {
    override fun toString(): String = "Error(code=$code, message=$message)"
}
