package ai.dalsano.sdk.plugin

import ai.dalsano.sdk.internal.PluginInfo

/**
 * Cross-platform plugin SDKs call [setPluginInfo] to identify themselves.
 * A blank version is ignored.
 *
 * Optional host-plugin marker.
 *
 * Use [setPluginInfo] to record the host plugin's type and version.
 */
object DalsanoPlugin {
    /**
     * Stores the plugin type's wire value and the given version.
     *
     * If [version] is blank, the call is a no-op and neither value is changed.
     */
    @JvmStatic
    fun setPluginInfo(type: DalsanoPluginType, version: String) {
        // A blank version returns before either override is written, so both previous values stay
        // unchanged.
        // Returning before either write keeps the stored type and version paired, so a new type
        // never lands beside an old version.
        if (version.isBlank()) return
        PluginInfo.pluginType = type.wireValue
        PluginInfo.pluginVersion = version
    }
}
