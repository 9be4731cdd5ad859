/*
 * Error stage state with a code and message, printed as Error.
 */
package ai.dalsano.sdk.internal

internal data class SdkError(val code: String, val message: String) : StageState() {
    override fun toString(): String = "Error(code=$code, message=$message)"
}
