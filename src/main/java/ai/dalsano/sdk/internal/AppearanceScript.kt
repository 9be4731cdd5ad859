/*
 * Hands the theme and locales unchanged to DeviceSettingsScript and returns the script it builds.
 */
package ai.dalsano.sdk.internal

/**
 * DalsanoWebView's device-settings script: sets `window.dalsano.deviceSettings`.
 */
internal object AppearanceScript {
    fun build(appearance: UiTheme, locales: ArrayList<String>): String =
        DeviceSettingsScript.buildDeviceSettingsScript(appearance, locales)
}
