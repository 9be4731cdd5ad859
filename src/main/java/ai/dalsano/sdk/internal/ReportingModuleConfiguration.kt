/*
 * Holds reporting settings as a value type, with reporting enabled unless told otherwise.
 */
package ai.dalsano.sdk.internal

import java.net.URL

data class ReportingModuleConfiguration(
    val endpoint: URL,
    val apiKey: String,
    val installId: String,
    val configId: String = "",
    val enabled: Boolean = true,
)
