/*
 * Each appearance carries a lowercase string value alongside its constant name.
 */
package ai.dalsano.sdk.internal

/** Light or dark appearance of the device, as handed to the page. */
internal enum class UiTheme(val value: String) {
    LIGHT("light"),
    DARK("dark"),
}
