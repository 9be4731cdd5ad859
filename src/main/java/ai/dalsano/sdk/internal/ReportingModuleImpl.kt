/*
 * Passes each report to the uploader's queue, attaching the caller's dimensions when given and
 * otherwise the provider's current dimensions.
 */
package ai.dalsano.sdk.internal

import java.time.Instant
import org.json.JSONObject

/**
 * The reporting module that ReportingModuleFactory builds around one uploader.
 */
internal class ReportingModuleImpl(
    val reportingClient: ReportingUploader,
    private val dimensionProvider: () -> JSONObject,
) : ReportingModule {
    override fun report(eventName: String, payload: JSONObject, dimensions: JSONObject?, timestamp: Instant?) {
        // The dimensions go in as a lambda. Kotlin evaluates it only when it is invoked, so
        // dimensionProvider is not called at all when dimensions is non-null.
        reportingClient.enqueue(eventName, { dimensions ?: dimensionProvider() }, payload, timestamp)
    }
}
