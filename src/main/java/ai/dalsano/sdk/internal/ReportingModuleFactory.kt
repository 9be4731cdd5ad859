/*
 * Wires the reporting stack. EventRecorder records events into a ReportStore keyed by a
 * fingerprint of the endpoint and API key. ReportingUploader sends from that store through
 * ReportUploader, with an AdmissionGate built on AppForegroundTracker and
 * runAfterPendingAdmissions. ReportingModuleImpl ties the uploader to the caller's dimension
 * provider. Each call to create builds a new, separate stack.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import org.json.JSONObject

internal object ReportingModuleFactory {

    /**
     * The storage and network components receive the application context, so they hold no
     * Activity.
     */
    fun create(
        context: Context,
        configuration: ReportingModuleConfiguration,
        dimensionProvider: () -> JSONObject,
        runAfterPendingAdmissions: (() -> Unit) -> Unit,
    ): ReportingModule {
        val logger = ReportingLogger()
        // The queue receives a fingerprint of the endpoint and API key, not the key itself.
        val queue = ReportStore(
            context.applicationContext,
            KeyFingerprint.fingerprint(configuration.endpoint, configuration.apiKey),
            logger
        )
        // Used only for the network type stamped on each report; the uploader gets its own
        // NetworkMonitor.
        val networkStatusSource = NetworkStatusSource(context.applicationContext)
        val reporter = EventRecorder(
            GuardedValue(ReportingSequenceStore(context.applicationContext, configuration.installId)),
            queue,
            NetworkProvider(networkStatusSource),
            { configLabel(configuration) },
            logger
        )
        // One logger instance is shared by the queue, the reporter and the session.
        val session = ReportingUploader(
            reporter,
            queue,
            ReportUploader(HttpPoster(), configuration.endpoint, configuration.apiKey),
            ReportingScheduler(),
            ReportingTransport(),
            NetworkMonitor(context.applicationContext),
            AdmissionGate(AppForegroundTracker(context), runAfterPendingAdmissions),
            RandomSource(),
            logger
        )
        return ReportingModuleImpl(session, dimensionProvider)
    }

    private fun configLabel(c: ReportingModuleConfiguration): String = ""
}
