package ai.dalsano.sdk.plugin

/** Internal SDK type identifier. */
enum class DalsanoPluginType(internal val wireValue: String) {
    /**
     * setPluginInfo stores wireValue, not the enum name, in PluginInfo.pluginType.
     */
    FLUTTER("flutter"),
}
