package ai.dalsano.sdk.plugin

import ai.dalsano.sdk.internal.UrlOverrides

/**
 * Cross-platform plugin SDKs call [setPluginInfo] to identify themselves.
 * A blank version is ignored.
 */
object DalsanoPlugin {
    @JvmStatic
    fun setPluginInfo(type: DalsanoPluginType, version: String) {
        // A blank version returns before either override is written, so both previous values stay
        // unchanged.
        if (version.isBlank()) return
        UrlOverrides.urlOverride = type.wireValue
        UrlOverrides.titleOverride = version
    }
}
