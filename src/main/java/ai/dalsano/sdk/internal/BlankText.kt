package ai.dalsano.sdk.internal

internal object BlankText {
    // ASCII whitespace, the space and the no-break space.
    private val whitespaceChars = setOf(
        '\t', '\n', '\u000B', '\u000C', '\r', ' ', '\u00A0'
    )

    // True when the string is empty or every character is one of the characters above.
    fun isBlank(userId: String): Boolean {
        // Other Unicode spaces, such as U+2003, are not in the set, so strings made of them are
        // not blank.
        return userId.all { it in whitespaceChars }
    }
}
