/*
 * Pairs a UI theme with locale tags and an optional text-size scale.
 */
package ai.dalsano.sdk.internal

internal data class DeviceSettings(val appearance: UiTheme, val locales: ArrayList<String>, val textSizeScale: Double? = null)
