package ai.dalsano.sdk.plugin

import ai.dalsano.sdk.internal.PluginConstants
import kotlin.jvm.JvmStatic

/**
 * Optional host-plugin marker.
 *
 * Use [setPluginInfo] to record the host plugin's type and version.
 */
public object DalsanoPlugin {

    /**
     * Stores the plugin type's wire value and the given version.
     *
     * If [version] is blank, the call is a no-op and neither value is changed.
     */
    @JvmStatic
    public fun setPluginInfo(type: DalsanoPluginType, version: String) {
        // Returning before either write keeps the stored type and version paired, so a new type
        // never lands beside an old version.
        if (version.isBlank()) return
        PluginConstants.pluginType = type.wireValue
        PluginConstants.pluginVersion = version
    }
}
