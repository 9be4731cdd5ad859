package ai.dalsano.sdk.internal

/**
 * Facts about the device, the host app and the session, sent with every API call and report.
 * Null or empty values are left out of the JSON that FactsPayloadBuilder writes.
 */
internal data class DeviceFacts(
    val installId: String,
    val sourceUserId: String?,
    val sourceId: String?,
    val hostApp: HostAppFacts,
    val osVersion: String?,
    val sdkVersion: Int?,
    val webViewVersion: String?,
    val manufacturer: String?,
    val model: String?,
    val formFactor: String?,
    val appearance: String?,
    val locales: List<String>,
    val textSizeScale: Double?,
    val camera: Boolean?,
    val microphone: Boolean?,
    val pluginType: String?,
    val pluginVersion: String?,
)
