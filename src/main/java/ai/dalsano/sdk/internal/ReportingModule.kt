package ai.dalsano.sdk.internal

import java.time.Instant
import org.json.JSONObject

/**
 * Reporting as Dalsano sees it: events go in, delivery runs in the background.
 */
internal interface ReportingModule {
    /**
     * Records [eventName] with its [payload] and the [dimensions] taken when it was raised; null
     * dimensions are read from the module's provider instead.
     */
    fun report(eventName: String, payload: JSONObject, dimensions: JSONObject?, timestamp: Instant?)
}
