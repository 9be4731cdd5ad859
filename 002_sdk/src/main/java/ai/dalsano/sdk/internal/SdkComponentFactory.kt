package ai.dalsano.sdk.internal

import android.content.Context

internal object SdkComponentFactory {

    /**
     * The storage and network components receive the application context, so they hold no
     * Activity.
     */
    fun create(
        context: Context,
        configuration: ReportingModuleConfiguration,
        dimensionProvider: () -> Map<String, TemplateValue?>
    ): SessionHandle {
        val logger = ReportingLogger()
        // The queue receives a fingerprint of the endpoint and API key, not the key itself.
        val queue = ReportQueue(
            context.applicationContext,
            KeyFingerprint.fingerprint(configuration.endpoint, configuration.apiKey),
            logger
        )
        val networkStatusSource = NetworkStatusSource(context.applicationContext)
        val reporter = EventReporter(
            IdentityHolder(IdentityStore(context.applicationContext, configuration.installId)),
            queue,
            NetworkProvider(networkStatusSource),
            { configLabel(configuration) },
            logger
        )
        // One logger instance is shared by the queue, the reporter and the session.
        val session = ReportingSession(
            reporter,
            queue,
            ReportBatchSender(HttpClient(), configuration.endpoint, configuration.apiKey),
            ReportingExecutor(),
            TransportExecutor(),
            networkStatusSource,
            ForegroundTracker(context),
            RandomProvider(),
            logger
        )
        return SessionHandle(session, dimensionProvider)
    }

    private fun configLabel(c: ReportingModuleConfiguration): String = ""
}
