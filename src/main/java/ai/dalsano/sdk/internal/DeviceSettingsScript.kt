package ai.dalsano.sdk.internal

/**
 * Builds the script that injects device settings into the page.
 */
internal object DeviceSettingsScript {

    /**
     * Builds a script that sets `window.dalsano.deviceSettings` from [appearance] and [locales].
     *
     * @param appearance Appearance written to the `appearance` field.
     * @param locales     Locale tags, each written as a quoted string.
     *                    An empty list emits `'locales':[]`.
     */
    fun buildDeviceSettingsScript(appearance: UiTheme, locales: ArrayList<String>): String {
        // Writes the enum constant's name directly, without quoteJs, since enum names contain no
        // quotes.
        val appearanceField = "'appearance':'${appearance.name}'"
        // Example: locales ["en-US","fr"] give 'locales':['en-US','fr'].
        val localesField = "'locales':[${locales.joinToString(",") { quoteJs(it) }}]"
        val deviceSettingsObject = "{${mutableListOf(appearanceField, localesField).joinToString(",")}}"
        // The immediately invoked function keeps any existing window.dalsano object and replaces
        // only deviceSettings.
        return "(function(){" +
            "window.dalsano=window.dalsano||{};" +
            "window.dalsano.deviceSettings=$deviceSettingsObject;" +
            "})();"
    }

    /**
     * Encodes [value] as a single-quoted JavaScript string literal.
     * Only `\`, `'`, `\n`, and `\r` are escaped.
     */
    private fun quoteJs(value: String): String {
        val sb = StringBuilder(value.length)
        for (ch in value) {
            when (ch) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                else -> sb.append(ch)
            }
        }
        return "'$sb'"
    }
}
