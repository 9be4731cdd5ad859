/*
 * Treats a user id as blank when every character is in a fixed set of whitespace characters.
 */
package ai.dalsano.sdk.internal

internal object UserIdValidator {
    private val WHITESPACE_CHARS: CharArray = charArrayOf(
        ' ', '\t', '\n', '\r', '\u000B', '\u000C', '\u00A0',
    )

    fun isBlankUserId(userId: String): Boolean =
        userId.all { it in WHITESPACE_CHARS }
}
