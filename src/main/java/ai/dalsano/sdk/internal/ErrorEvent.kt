/*
 * A Stage that carries an error code and message.
 */
package ai.dalsano.sdk.internal

internal data class ErrorEvent(val code: String, val message: String) : Stage() {
	override fun toString(): String = "Error(code=$code, message=$message)"
}
