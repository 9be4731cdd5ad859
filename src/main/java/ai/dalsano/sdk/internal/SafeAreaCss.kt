/*
 * Builds a JavaScript snippet that sets four CSS custom properties on the document root, one for
 * each safe-area inset, in the order top, right, bottom, left.
 */
package ai.dalsano.sdk.internal

internal object SafeAreaCss {
    fun buildSafeAreaScript(top: Int, right: Int, bottom: Int, left: Int): String {
        val properties = listOf(
            "top" to top.toPixels(),
            "right" to right.toPixels(),
            "bottom" to bottom.toPixels(),
            "left" to left.toPixels(),
        )
        // For example, top 24 sets --dalsano-safe-area-inset-top to '24px'. All four insets are
        // set inside one IIFE.
        return "(function(){${properties.joinToString(separator = "", transform = { it.formatSafeAreaProperty() })}})();"
    }

    /**
     * Negative insets are clamped to zero, so -5 becomes '0px'. The value is used as given, with
     * no density conversion.
     */
    private fun Int.toPixels(): String = "${this.coerceAtLeast(0)}px"

    private fun Pair<String, String>.formatSafeAreaProperty(): CharSequence {
        // The only inputs are fixed side names and digit-plus-px strings, so they never contain a
        // quote that would break the single-quoted literals.
        return "document.documentElement.style.setProperty('--dalsano-safe-area-inset-" + this.first + "', '" + this.second + "');"
    }
}
