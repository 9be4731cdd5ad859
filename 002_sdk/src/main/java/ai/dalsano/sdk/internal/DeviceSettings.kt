package ai.dalsano.sdk.internal

/**
 * textSizeScale stays null unless a caller supplies it.
 */
data class DeviceSettings(val appearance: AppearanceSettings, val locales: ArrayList<String>, val textSizeScale: Double? = null)
