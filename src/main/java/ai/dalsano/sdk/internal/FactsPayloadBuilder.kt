/*
 * Turns one DeviceFacts snapshot into its JSON form. Fixed channel, SDK, bridge and platform
 * values come first, then only the facts that are present. The nested os, host_app and
 * capabilities objects are added only when they hold at least one key, and plugin only when both
 * its values are present. Each toJson call builds a new object.
 */
package ai.dalsano.sdk.internal

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the JSON payload describing the collected [DeviceFacts].
 */
internal class FactsPayloadBuilder(
    private val facts: DeviceFacts,
) {
    companion object {
        /**
         * Skips only null and empty strings; a whitespace-only value such as " " is still written.
         */
        private fun JSONObject.putIfNotBlank(key: String, value: String?) {
            if (!value.isNullOrEmpty()) {
                put(key, value)
            }
        }

        /**
         * This constant fills the "sdk_version" key, while facts.sdkVersion goes under
         * os.version_code.
         */
        private const val HOST_SDK_VERSION = "0.3.0"
        private const val BRIDGE_VERSION = 1
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("channel_type", "sdk")
        json.put("install_id", facts.installId)
        json.put("sdk_version", HOST_SDK_VERSION)
        json.put("bridge_version", BRIDGE_VERSION)
        json.put("platform", "android")
        json.putIfNotBlank("manufacturer", facts.manufacturer)
        json.putIfNotBlank("source_id", facts.sourceId)
        json.putIfNotBlank("source_user_id", facts.sourceUserId)
        json.putIfNotBlank("model", facts.model)
        json.putIfNotBlank("form_factor", facts.formFactor)
        json.putIfNotBlank("appearance", facts.appearance)
        json.putIfNotBlank("web_view_version", facts.webViewVersion)

        if (facts.locales.isNotEmpty()) {
            json.put("locales", JSONArray(facts.locales))
        }

        val textSizeScale = facts.textSizeScale
        // Null, zero or negative scales are left out; a positive value such as 1.15 is written
        // unchanged.
        if (textSizeScale != null && textSizeScale > 0.0) {
            json.put("text_size_scale", textSizeScale)
        }

        val osObj = JSONObject()
        osObj.putIfNotBlank("version_name", facts.osVersion)
        facts.sdkVersion?.let { osObj.put("version_code", it) }
        if (osObj.length() > 0) {
            json.put("os", osObj)
        }

        val hostAppObj = JSONObject()
        hostAppObj.putIfNotBlank("name", facts.hostApp.name)
        hostAppObj.putIfNotBlank("version_name", facts.hostApp.versionName)
        facts.hostApp.versionCode?.let { hostAppObj.put("version_code", it) }
        hostAppObj.putIfNotBlank("bundle_id", facts.hostApp.packageName)
        if (hostAppObj.length() > 0) {
            json.put("host_app", hostAppObj)
        }

        val pluginType = facts.pluginType
        val pluginVersion = facts.pluginVersion
        if (!pluginType.isNullOrEmpty() && !pluginVersion.isNullOrEmpty()) {
            json.put(
                "plugin",
                JSONObject()
                    .put("type", pluginType)
                    .put("version", pluginVersion),
            )
        }

        val capsObj = JSONObject()
        // Only null is skipped, so false still appears, e.g. {"camera":false}.
        facts.camera?.let { capsObj.put("camera", it) }
        facts.microphone?.let { capsObj.put("microphone", it) }
        if (capsObj.length() > 0) {
            json.put("capabilities", capsObj)
        }

        return json
    }
}
