package ai.dalsano.sdk

import ai.dalsano.sdk.internal.BlockedResult
import ai.dalsano.sdk.internal.DebugFlags
import ai.dalsano.sdk.internal.DebugLog
import ai.dalsano.sdk.internal.DefaultVariant
import ai.dalsano.sdk.internal.DeliveryBarrierState
import ai.dalsano.sdk.internal.DeviceFactsCollector
import ai.dalsano.sdk.internal.EmptySentinel
import ai.dalsano.sdk.internal.Environment
import ai.dalsano.sdk.internal.FactsPayloadBuilder
import ai.dalsano.sdk.internal.FetchResultRejected
import ai.dalsano.sdk.internal.FetchResultSkipped
import ai.dalsano.sdk.internal.DalsanoActivity
import ai.dalsano.sdk.internal.DalsanoConfig
import ai.dalsano.sdk.internal.HandshakeState
import ai.dalsano.sdk.internal.HandshakeState.Handshaking
import ai.dalsano.sdk.internal.HandshakeState.Invalid
import ai.dalsano.sdk.internal.HandshakeState.Uninitialized
import ai.dalsano.sdk.internal.HandshakeState.Validated
import ai.dalsano.sdk.internal.InstallIdStore
import ai.dalsano.sdk.internal.InstallIdStore2
import ai.dalsano.sdk.internal.InterviewStatusClient
import ai.dalsano.sdk.internal.LaunchIntentFactory
import ai.dalsano.sdk.internal.LogFunction
import ai.dalsano.sdk.internal.MainHandler
import ai.dalsano.sdk.internal.PreLaunchFailed
import ai.dalsano.sdk.internal.PreLaunchFailureCause
import ai.dalsano.sdk.internal.PreLaunchPass
import ai.dalsano.sdk.internal.PrefsInstallIdStore
import ai.dalsano.sdk.internal.ReportingModule
import ai.dalsano.sdk.internal.ReportingModuleConfiguration
import ai.dalsano.sdk.internal.ResultDispatcher
import ai.dalsano.sdk.internal.SdkComponentFactory
import ai.dalsano.sdk.internal.SdkConfig
import ai.dalsano.sdk.internal.Sentinel
import ai.dalsano.sdk.internal.SessionHandle
import ai.dalsano.sdk.internal.ShellStates
import ai.dalsano.sdk.internal.ShellStatesProvider
import ai.dalsano.sdk.internal.SidecarModule
import ai.dalsano.sdk.internal.StatusSource
import ai.dalsano.sdk.internal.SyncSuccess
import ai.dalsano.sdk.internal.SystemProps
import ai.dalsano.sdk.internal.TaskDispatcher
import ai.dalsano.sdk.internal.Transitions
import ai.dalsano.sdk.internal.UrlBuilder
import ai.dalsano.sdk.internal.UrlResolver
import ai.dalsano.sdk.internal.UserIdValidator
import ai.dalsano.sdk.internal.ValidationResult

import android.app.Activity
import android.content.Context

import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

public object Dalsano {

    /**
     * This is a byte count of the UTF-8 encoding; see identify.
     */
    private const val MAX_USER_ID_LENGTH = 128

    @Volatile
    private var config: SdkConfig? = null

    @Volatile
    private var handshakeState: HandshakeState = Uninitialized

    private val isPresenting = AtomicBoolean(false)

    /**
     * Daemon threads do not keep the process alive; the same pool also starts the reporting
     * module.
     */
    private val handshakeExecutor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "dalsano-handshake").apply { isDaemon = true }
    }
    private val handshakeGeneration = AtomicLong(0L)
    @Volatile
    private var handshakeFuture: Future<*>? = null
    private val isHandshakeInFlight = AtomicBoolean(false)

    private var engine: Sentinel = EmptySentinel()

    private val urlResolver: UrlResolver = UrlBuilder()

    private var statusClient: StatusSource = InterviewStatusClient.instance

    private var statusDispatcher: TaskDispatcher = Transitions.DEFAULT_TRANSITION

    // Reports API misuse by the host app.
    private var misuseTrap: LogFunction = DebugLog.logger

    // Runs the handshake; replaceable in tests.
    private var handshakeSeam: ShellStatesProvider = ShellStates.DEFAULT_STATE

    @Volatile
    private var reportingModule: ReportingModule? = null

    /**
     * Clear all SDK-internal state so a test harness can re-run [init] with
     * different seams.
     *
     * Awaits any in-flight handshake first so its verdict cannot land after
     * the reset.
     */
    internal fun resetForTesting() {
        // Wait before bumping the generation so a running attempt finishes rather than racing the
        // reset.
        awaitHandshakeForTesting()
        // The closed flag is set under the manager's lock, so flush and worker shutdown run at
        // most once per module.
        reportingModule?.let { module ->
            // Stop the previous reporting module once: flush it and shut down its workers.
            (module as SessionHandle).manager.let { k ->
                synchronized(k) {
                    if (k.closed) return@let
                    k.closed = true
                }
                // Flush runs before the workers are shut down; shutdownNow interrupts them.
                k.flush()
                k.uploadWorker.executor.shutdownNow()
                k.captureWorker.executor.shutdownNow()
            }
        }
        reportingModule = null
        // Abandon any in-flight handshake generation so no late verdict lands in
        // the fresh state.
        handshakeGeneration.incrementAndGet()
        // Clearing the in-flight flag lets the next init start a new handshake even if the old
        // attempt never applied a verdict.
        handshakeFuture = null
        isHandshakeInFlight.set(false)
        config = null
        handshakeState = Uninitialized
        isPresenting.set(false)
        SidecarModule.pendingUrl = null
        SidecarModule.pendingScript = null
        engine = EmptySentinel()
        statusClient = InterviewStatusClient.instance
        statusDispatcher = Transitions.DEFAULT_TRANSITION
        misuseTrap = DebugLog.logger
        handshakeSeam = ShellStates.DEFAULT_STATE
    }

    internal fun awaitHandshakeForTesting() {
        // Exceptions from the attempt are swallowed; callers only need it to have settled.
        runCatching { handshakeFuture?.get() }
    }

    internal fun getConfigForTesting(): SdkConfig? = config

    internal fun isPresentingForTesting(): Boolean = isPresenting.get()

    internal fun getHandshakeStateForTesting(): HandshakeState = handshakeState

    internal fun initForTesting(context: Context, apiKey: String, backing: InstallIdStore) {
        configure(context, apiKey, InstallIdStore2(backing))
    }

    internal fun setEngineForTesting(value: Sentinel) {
        engine = value
    }

    internal fun setStatusClientForTesting(value: StatusSource) {
        statusClient = value
    }

    internal fun setStatusDispatcherForTesting(value: TaskDispatcher) {
        statusDispatcher = value
    }

    internal fun setMisuseTrapForTesting(value: LogFunction) {
        misuseTrap = value
    }

    /**
     * Test seam. Replaces the handshake driver.
     */
    internal fun setHandshakeSeamForTesting(value: ShellStatesProvider) {
        handshakeSeam = value
    }

    /**
     * Claims the presentation latch; returns false if a presentation is already running.
     */
    internal fun acquirePresentationLatch(): Boolean = isPresenting.compareAndSet(false, true)

    internal fun releasePresentationLatch() {
        isPresenting.set(false)
    }

    /**
     * Configures the SDK: loads or creates the install id, sets up reporting
     * and starts the handshake. Later calls are no-ops; use [identify] to set
     * the user id.
     *
     * Thread-safe via @Synchronized.
     */
    @JvmStatic
    @Synchronized
    public fun init(context: Context, apiKey: String) {
        configure(context, apiKey, InstallIdStore2(context))
    }

    /**
     * Common entry point used by [init] and [initForTesting].
     */
    private fun configure(
        context: Context,
        apiKey: String,
        installIdStore: InstallIdStore2,
    ) {
        // configure sets the state to Handshaking right away, so any later call returns here,
        // including after a handshake has finished.
        if (handshakeState != Uninitialized) {
            return
        }

        val contextForState = context.applicationContext
        DebugFlags.detectDebuggable(contextForState)
        val timesInitCalled = SystemProps.initCount

        // Read-or-create runs under a shared lock, so concurrent configuration cannot produce two
        // install ids. A failed read counts as no stored id, and a new UUID is saved.
        val installId = synchronized(InstallIdStore2.lock) {
            val storedId = runCatching {
                (installIdStore.backing as PrefsInstallIdStore).prefs.getString("installId", null)
            }.getOrNull()
            if (storedId != null) {
                storedId
            } else {
                UUID.randomUUID().toString().also { newId ->
                    (installIdStore.backing as PrefsInstallIdStore).saveInstallId(newId)
                }
            }
        }
        val sdkConfig = SdkConfig(
            apiKey = apiKey,
            applicationContext = contextForState,
            installId = installId,
            sourceUserId = null,
            sourceId = null,
        )
        // config is assigned before the state becomes Handshaking because startOrJoinHandshake
        // reads config once it sees Handshaking.
        config = sdkConfig
        handshakeState = Handshaking

        configureReporting(context, sdkConfig)

        startOrJoinHandshake()
    }

    /**
     * Sets up the reporting module. Returns silently if the reports URL cannot
     * be resolved or any step fails, so reporting never blocks the host app.
     */
    private fun configureReporting(context: Context, current: SdkConfig) {
        // A blank API key skips reporting entirely.
        if (current.apiKey.isBlank()) return

        val reportsUrl = urlResolver.buildBaseUrl(Environment.current, "api/v1/reports") ?: return
        val parsedReportsUrl = runCatching {
            URL(reportsUrl)
        }.getOrNull() ?: return

        val configuration = ReportingModuleConfiguration(
            baseUrl = parsedReportsUrl,
            apiKey = current.apiKey,
            installId = current.installId,
        )

        val initialFacts = runCatching {
            DeviceFactsCollector.collectFacts(
                context = current.applicationContext,
                installId = current.installId,
                sourceUserId = current.sourceUserId,
                sourceId = current.sourceId,
            )
        }.getOrNull() ?: return

        val module: ReportingModule = runCatching {
            SdkComponentFactory.create(
                context = context,
                configuration = configuration,
            ) {
                // Builds the payload from the initial facts plus the latest identity.
                val latest = config ?: current
                val facts = DeviceFactsCollector.withRuntimeFacts(
                    context = latest.applicationContext,
                    base = initialFacts,
                    sourceUserId = latest.sourceUserId,
                    sourceId = latest.sourceId,
                )
                FactsPayloadBuilder(facts).toJson()
            }
        }.getOrNull() ?: return

        reportingModule = module
        // Start the module off the caller thread; failures are ignored.
        handshakeExecutor.execute { runCatching { (module as SessionHandle).manager.start() } }
    }

    /**
     * Returns the in-flight or newly started handshake future.
     * Only one handshake runs at a time.
     */
    @Synchronized
    private fun startOrJoinHandshake(): Future<*>? {
        if (handshakeState != Handshaking) return handshakeFuture
        // Only the caller that flips the flag starts an attempt. Concurrent callers get the
        // current future and wait on it.
        if (!isHandshakeInFlight.compareAndSet(false, true)) return handshakeFuture

        // Clear the flag before bailing out, or no later attempt could ever start.
        val current = config ?: run {
            isHandshakeInFlight.set(false)
            return null
        }
        // Bump the generation first: only this attempt's verdict may apply.
        val myGeneration = handshakeGeneration.incrementAndGet()
        // The seam is captured before submitting, so a test that swaps it mid-attempt does not
        // affect the running attempt.
        val seam = handshakeSeam

        handshakeFuture = handshakeExecutor.submit(Runnable {
            val facts = DeviceFactsCollector.collectFacts(
                context = current.applicationContext,
                installId = current.installId,
                sourceUserId = current.sourceUserId,
                sourceId = null,
            )

            val verdict = seam.validateAudience(current.apiKey, facts)

            applyHandshakeVerdict(verdict, myGeneration)
        })
        return handshakeFuture
    }

    /**
     * Commits a finished handshake attempt to [handshakeState]. Verdicts from an
     * older generation are discarded.
     *
     * - [ValidationResult.ValidatedAudience]: stores the returned source id and
     *   commits [HandshakeState.Validated].
     * - [ValidationResult.RetryEffect]: commits [HandshakeState.Invalid].
     * - [ValidationResult.ExitEffect]: stays [HandshakeState.Handshaking] so a
     *   later call starts a new attempt.
     */
    @Synchronized
    private fun applyHandshakeVerdict(verdict: ValidationResult, generation: Long) {
        // A verdict from an older attempt is dropped here, so neither its state nor its source id
        // can overwrite a newer attempt or the state cleared by resetForTesting, which bumps the
        // generation.
        if (generation != handshakeGeneration.get()) return

        val newState = when (verdict) {
            is ValidationResult.ValidatedAudience -> {
                config = config?.copy(
                    sourceId = verdict.audienceSourceId,
                )
                Validated
            }
            is ValidationResult.RetryEffect -> Invalid
            is ValidationResult.ExitEffect -> Handshaking
        }

        handshakeState = newState
        isHandshakeInFlight.set(false)
    }

    /**
     * Waits for the handshake when needed and maps the resulting state to
     * [DefaultVariant] or a [BlockedResult]. Called from [present] and
     * [fetchInterviewStatuses] when the state is not yet Validated.
     */
    private fun driveReadinessGate(): DeliveryBarrierState = when (handshakeState) {
        Uninitialized -> BlockedResult(FailureReason.IntegrationError)
        Handshaking -> {
            // Join or start the handshake and wait until it settles.
            val f = startOrJoinHandshake()
            // get() exceptions are swallowed (failed task, cancellation, interruption); the state
            // read below decides the outcome.
            runCatching { f?.get() }
            // The state is re-read after waiting. It is still Handshaking after ExitEffect, or
            // when the wait ended with an exception because no verdict was applied. Both cases map
            // to NetworkIssue.
            when (handshakeState) {
                Validated -> DefaultVariant
                Invalid -> BlockedResult(FailureReason.IntegrationError)
                else -> BlockedResult(FailureReason.NetworkIssue)
            }
        }
        // Invalid is never retried: startOrJoinHandshake only starts attempts while the state is
        // Handshaking, so this stays blocked until the state is reset.
        Invalid -> BlockedResult(FailureReason.IntegrationError)
        Validated -> DefaultVariant
    }

    /**
     * Sets the user id and starts a handshake. A blank or over-long id
     * clears the stored id instead.
     *
     * Thread-safe via @Synchronized.
     */
    @JvmStatic
    @Synchronized
    public fun identify(userId: String) {
        // The limit counts UTF-8 bytes, not characters. For example, 50 characters that take 3
        // bytes each come to 150 bytes and exceed the limit of 128.
        val byteCount = userId.toByteArray(Charsets.UTF_8).size
        val current = config ?: run {
            misuseTrap.post("identify() called before init() — ignored")
            return
        }

        if (UserIdValidator.isBlankUserId(userId)) {
            config = current.copy(sourceUserId = null)
            misuseTrap.post("identify() ignored — blank userId; cleared any stored id")
            return
        }

        // An over-long id clears the stored id without logging and starts no handshake.
        if (byteCount > MAX_USER_ID_LENGTH) {
            config = current.copy(sourceUserId = null)
            return
        }

        config = current.copy(sourceUserId = userId)
        // This only starts an attempt while the state is Handshaking. Once Validated or Invalid,
        // it just returns the existing future, so a new user id is not re-validated.
        startOrJoinHandshake()
    }

    /**
     * Presents the study to the identified user. [onResult] is delivered on the
     * main thread.
     */
    @JvmStatic
    @JvmOverloads
    public fun present(
        activity: Activity,
        studyId: String,
        params: Map<String, String> = emptyMap(),
        onResult: (Result) -> Unit,
    ) {
        // Copy the params at call time so later changes by the caller do not
        // affect this call.
        val studyIdForRun = studyId
        // This copies the map, so later changes by the caller do not affect this call.
        val paramsForRun = params.toMap()
        val presenterForRun = activity
        // Every result is posted to the main thread, whatever thread produced it.
        val callbackOnce: (Result) -> Unit = {
            MainHandler.runOnMainThread { onResult(it) }
        }

        if (config == null) {
            misuseTrap.post("present() called before init()")
            callbackOnce(Result.Failed(FailureReason.IntegrationError))
            return
        }

        // Already validated: present directly on the caller thread.
        if (handshakeState == Validated) {
            proceedPresent(presenterForRun, studyIdForRun, paramsForRun, callbackOnce)
            return
        }

        // Otherwise wait for the handshake on the status dispatcher.
        statusDispatcher.runAndDeliver(
            task = { driveReadinessGate() },
            onError = { BlockedResult(FailureReason.Unexpected) },
            onResult = { gate ->
                when (gate) {
                    is BlockedResult -> {
                        callbackOnce(Result.Failed(gate.reason))
                    }
                    DefaultVariant -> {
                        proceedPresent(presenterForRun, studyIdForRun, paramsForRun, callbackOnce)
                    }
                }
            },
        )
    }

    /**
     * Runs the pre-launch checks, claims the presentation latch and starts
     * [DalsanoActivity]. The latch is released when the result is delivered.
     */
    private fun proceedPresent(
        presentingActivity: Activity,
        studyId: String,
        customFacts: Map<String, String>,
        callbackOnce: (Result) -> Unit,
    ) {
        val current = config
        if (current == null) {
            callbackOnce(Result.Failed(FailureReason.IntegrationError))
            return
        }
        val environment = Environment.current
        val urlPreparationResult = run {
            val capturedSourceUserId = current.sourceUserId
            val capturedSourceId = current.sourceId
            when {
                studyId.isBlank() ->
                    PreLaunchFailed(PreLaunchFailureCause.MissingStudyId)
                // Checks run in order and the first failure wins: study id, then user id, then
                // source id.
                capturedSourceUserId == null || UserIdValidator.isBlankUserId(capturedSourceUserId) ->
                    PreLaunchFailed(PreLaunchFailureCause.UserNotIdentified)
                // sourceId is only set by a ValidatedAudience verdict.
                capturedSourceId == null ->
                    PreLaunchFailed(PreLaunchFailureCause.SourceIdUnresolved)
                else -> {
                    val rendered = urlResolver.resolveSource(
                        environment,
                        studyId,
                        capturedSourceUserId,
                        capturedSourceId,
                    )
                    when {
                        rendered == null ->
                            PreLaunchFailed(PreLaunchFailureCause.UnresolvableToken)
                        !isWellFormedMainScreenUrl(rendered.url) ->
                            PreLaunchFailed(PreLaunchFailureCause.InvalidTemplate)
                        else -> PreLaunchPass(rendered)
                    }
                }
            }
        }

        when (urlPreparationResult) {
            is PreLaunchFailed -> {
                callbackOnce(preLaunchOutcome(urlPreparationResult.cause))
                return
            }
            is PreLaunchPass -> { /* fall through to CAS + launch */ }
        }

        // This cast holds because the PreLaunchFailed branch has already returned.
        val materialUrl = (urlPreparationResult as PreLaunchPass).urlPayload

        // Acquire the presentation latch in one atomic step; reject re-entrant callers.
        if (!isPresenting.compareAndSet(false, true)) {
            callbackOnce(Result.TechRejected(TechRejectedReason.AlreadyPresenting))
            return
        }

        // The latch is released before the callback runs, so the callback may call present again.
        val releaseAfterTermination: (Result) -> Unit = { outcome ->
            isPresenting.set(false)
            callbackOnce(outcome)
        }
        val fc = DalsanoConfig(
            studyId,
            Environment.current,
            customFacts,
            current.installId,
            current.sourceUserId,
            current.sourceId,
            materialUrl.url,
            materialUrl.renderedKeys,
        )
        // The dispatcher must be set before startActivity so the launched activity can find it.
        DalsanoActivity.resultDispatcher = ResultDispatcher(releaseAfterTermination)
        try {
            presentingActivity.startActivity(LaunchIntentFactory.buildLaunchIntent(presentingActivity, fc))
        } catch (e: Throwable) {
            // The activity did not start: clear the pending callback and params,
            // then report the failure.
            DalsanoActivity.resultDispatcher = null
            DalsanoActivity.pendingParams = emptyMap()
            releaseAfterTermination(Result.Failed(FailureReason.Unexpected))
        }
    }

    private fun isWellFormedMainScreenUrl(url: String): Boolean {
        if (!url.startsWith("https://")) return false
        val afterScheme = url.removePrefix("https://")
        // First delimiter position is the path's start.
        val pathStart = afterScheme.indexOfFirst { it == '/' || it == '?' || it == '#' }
        if (pathStart < 0 || afterScheme.substring(0, pathStart).isEmpty()) return false
        val tail = afterScheme.substring(pathStart)
        val pathSegment = tail
            .substringBefore('?')
            .substringBefore('#')
        return pathSegment.length > 1 && pathSegment.startsWith("/")
    }

    /** Maps a PreLaunchFailureCause to the public Result. */
    private fun preLaunchOutcome(cause: PreLaunchFailureCause): Result {
        // Every refusal is logged before it is mapped.
        misuseTrap.post("present() refused — ${cause.marker}")
        // Missing input from the caller maps to IntegrationError. Failures in resolving the source
        // or URL map to Unexpected.
        return when (cause) {
            PreLaunchFailureCause.MissingStudyId,
            PreLaunchFailureCause.UserNotIdentified ->
                Result.Failed(FailureReason.IntegrationError)
            PreLaunchFailureCause.SourceIdUnresolved,
            PreLaunchFailureCause.UnresolvableToken,
            PreLaunchFailureCause.InvalidTemplate ->
                Result.Failed(FailureReason.Unexpected)
        }
    }

    /**
     * Fetches the interview status of each study. Studies missing from the
     * response are reported as [InterviewStatus.UnknownStudy]. [onResult] is
     * delivered on the main thread.
     */
    @JvmStatic
    public fun fetchInterviewStatuses(
        studyIds: List<String>,
        onResult: (FetchResult) -> Unit,
    ) {
        val callbackOnce: (FetchResult) -> Unit = {
            MainHandler.runOnMainThread { onResult(it) }
        }

        val current = config
        if (current == null) {
            misuseTrap.post("fetchInterviewStatuses() called before init()")
            callbackOnce(FetchResult.Failed(FailureReason.IntegrationError))
            return
        }

        statusDispatcher.runAndDeliver(
            task = computeStatuses@{
                // The gate also runs when already Validated; it returns DefaultVariant without
                // waiting.
                when (val gate0 = driveReadinessGate()) {
                    is BlockedResult ->
                        return@computeStatuses FetchResult.Failed(gate0.reason)
                    DefaultVariant -> { /* fall through */ }
                }

                // Re-read config: the handshake may have stored a source id meanwhile.
                val live = config ?: current

                // Being validated is not enough; a user id from identify is still required.
                val sourceUserId = live.sourceUserId
                if (sourceUserId == null || UserIdValidator.isBlankUserId(sourceUserId)) {
                    misuseTrap.post("call identify() before fetchInterviewStatuses()")
                    return@computeStatuses FetchResult.Failed(FailureReason.IntegrationError)
                }

                val facts = DeviceFactsCollector.collectFacts(
                    context = live.applicationContext,
                    installId = live.installId,
                    sourceUserId = live.sourceUserId,
                    sourceId = live.sourceId,
                )
                // The result keeps the order of studyIds, and duplicates collapse to one key. Ids
                // that come back but were not requested are dropped. For example, ["a","b","a"]
                // with a response holding only "a" yields {a: its status, b: UnknownStudy}.
                when (val statuses = statusClient.fetchStatuses(studyIds, facts, live)) {
                    is SyncSuccess -> {
                        // Every requested study gets an entry; missing ones default
                        // to InterviewStatus.UnknownStudy.
                        val statusCache = studyIds.associateWith { id ->
                            statuses.statuses[id] ?: InterviewStatus.UnknownStudy
                        }
                        FetchResult.Statuses(statusCache)
                    }
                    is FetchResultSkipped ->
                        FetchResult.Failed(FailureReason.NetworkIssue)
                    is FetchResultRejected ->
                        FetchResult.Failed(FailureReason.IntegrationError)
                }
            },
            onError = { FetchResult.Failed(FailureReason.Unexpected) },
            onResult = { outcome: FetchResult ->
                callbackOnce(outcome)
            },
        )
    }
}
