package ai.dalsano.sdk

import ai.dalsano.sdk.internal.AppContextBinder
import ai.dalsano.sdk.internal.BackgroundExecutor
import ai.dalsano.sdk.internal.BlankText
import ai.dalsano.sdk.internal.Bootstrap
import ai.dalsano.sdk.internal.BundleIdNotRegisteredVerdict
import ai.dalsano.sdk.internal.Capability
import ai.dalsano.sdk.internal.DalsanoActivity
import ai.dalsano.sdk.internal.DalsanoConfig
import ai.dalsano.sdk.internal.DefaultCapability
import ai.dalsano.sdk.internal.DefaultInterviewStatusRepository
import ai.dalsano.sdk.internal.GateOpen
import ai.dalsano.sdk.internal.DeviceFacts
import ai.dalsano.sdk.internal.DiagnosticFailure
import ai.dalsano.sdk.internal.Environment
import ai.dalsano.sdk.internal.FactsPayloadBuilder
import ai.dalsano.sdk.internal.FailureCategory
import ai.dalsano.sdk.internal.FetchOutcome
import ai.dalsano.sdk.internal.FetchOutcomeLabel
import ai.dalsano.sdk.internal.FetchResolution
import ai.dalsano.sdk.internal.GateBlocked
import ai.dalsano.sdk.internal.HandshakeAccepted
import ai.dalsano.sdk.internal.HandshakeFailureKind
import ai.dalsano.sdk.internal.HandshakeState
import ai.dalsano.sdk.internal.HandshakeTransport
import ai.dalsano.sdk.internal.HandshakeVerdict
import ai.dalsano.sdk.internal.InstallIdBacking
import ai.dalsano.sdk.internal.InstallIdResult
import ai.dalsano.sdk.internal.InstallIdStore
import ai.dalsano.sdk.internal.InternalCode
import ai.dalsano.sdk.internal.InterviewStatusRepository
import ai.dalsano.sdk.internal.InvalidApiKeyVerdict
import ai.dalsano.sdk.internal.LaunchError
import ai.dalsano.sdk.internal.PresentationLaunchArgs
import ai.dalsano.sdk.internal.Logger
import ai.dalsano.sdk.internal.NetworkErrorVerdict
import ai.dalsano.sdk.internal.PreLaunchCheck
import ai.dalsano.sdk.internal.PreferencesInstallIdBacking
import ai.dalsano.sdk.internal.PresentationIntentFactory
import ai.dalsano.sdk.internal.PresentationTracker
import ai.dalsano.sdk.internal.ProbeSuccess
import ai.dalsano.sdk.internal.ReportEvent
import ai.dalsano.sdk.internal.ReportEventName
import ai.dalsano.sdk.internal.ReportResult
import ai.dalsano.sdk.internal.GateResult
import ai.dalsano.sdk.internal.ReportingModuleConfiguration
import ai.dalsano.sdk.internal.DeviceFactsCollector
import ai.dalsano.sdk.internal.ReportingModule
import ai.dalsano.sdk.internal.ReportingModuleFactory
import ai.dalsano.sdk.internal.ReportingModuleImpl
import ai.dalsano.sdk.internal.ResultCallback
import ai.dalsano.sdk.internal.Singletons
import ai.dalsano.sdk.internal.TimeoutVerdict
import ai.dalsano.sdk.internal.UnexpectedVerdict
import ai.dalsano.sdk.internal.PluginInfo
import ai.dalsano.sdk.internal.UrlResolver

import android.app.Activity
import android.content.Context

import java.net.URL
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import org.json.JSONObject

/**
 * Entry point of the SDK.
 *
 * Usage:
 * 1. Call [init] once at app start.
 * 2. Call [identify] when you know who the user is.
 * 3. Call [present] with a study ID to show the interview, or
 *    [fetchInterviewStatuses] to read statuses without showing anything.
 */
object Dalsano {

    /**
     * config is replaced with copies instead of being changed in place. Readers on other threads
     * get either the whole old snapshot or the whole new one.
     */
    @Volatile
    private var config: DalsanoConfig? = null
    @Volatile
    private var handshakeState: HandshakeState = HandshakeState.Uninitialized

    /**
     * Presentation latch — set when a valid launch is committed, cleared before
     * the result is handed to the host, so presentations never overlap.
     */
    private val isPresenting = AtomicBoolean(false)

    /** Runs handshakes off the caller's thread. */
    private val handshakeExecutor: ExecutorService =
        Executors.newCachedThreadPool { r ->
            Thread(r, "dalsano-handshake").apply { isDaemon = true }
        }
    /** Bumped for every new handshake; a completion from an older generation is dropped. */
    private val handshakeGeneration = AtomicLong(0L)
    @Volatile
    private var handshakeFuture: Future<*>? = null

    /** Single thread, so report events are handed on in order. */
    private val reportingExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { r ->
            Thread(r, "dalsano-report-admission").apply { isDaemon = true }
        }

    private val isHandshakeInFlight = AtomicBoolean(false)

    /** Internal so tests can inject a recording fake. */
    private var engine: Capability = DefaultCapability()

    private val urlResolver = UrlResolver()

    /** Injectable seams — `var` so tests substitute fakes. */
    private var statusClient: InterviewStatusRepository = DefaultInterviewStatusRepository
    private var statusDispatcher: BackgroundExecutor = BackgroundExecutor.DEFAULT
    // Reports API misuse by the host app.
    private var misuseTrap: Logger = Logger.DEFAULT
    // Runs the handshake; replaceable in tests.
    private var handshakeSeam: HandshakeTransport = Singletons.handshakeTransport
    /** Injectable presentation-id provider so tests assert per-call uniqueness without racing fast calls. */
    private var presentationIdProvider: () -> String = { UUID.randomUUID().toString() }

    @Volatile
    private var reportingModule: ReportingModule? = null
    @Volatile
    private var reportingStaticFacts: DeviceFacts? = null
    @Volatile
    private var latestHandshakeFailure: DiagnosticFailure? = null

    // MARK: - Test hooks (internal — not part of the consumer-facing API).

    /**
     * Test-only: wait for the handshake, shut reporting down and restore every default.
     * Clear all SDK-internal state so a test harness can re-run [init] with
     * different seams.
     *
     * Awaits any in-flight handshake first so its verdict cannot land after
     * the reset.
     */
    internal fun resetForTesting() {
        // Waiting first lets an in-flight handshake finish. The generation bump below would drop
        // its completion anyway.
        // Wait before bumping the generation so a running attempt finishes rather than racing the
        // reset.
        awaitHandshakeForTesting()
        reportingModule?.let { module ->
            val client = (module as ReportingModuleImpl).reportingClient
            // The closed flag is set under the client's lock, so release and shutdown run at most
            // once per client.
            synchronized(client) {
                if (client.closed) return@let
                client.closed = true
            }
            client.release()
            client.transportExecutor.executor.shutdownNow()
            client.scheduler.executor.shutdownNow()
        }
        reportingModule = null
        reportingStaticFacts = null
        latestHandshakeFailure = null
        // This drops the completion of any handshake started before the reset.
        // Abandon any in-flight handshake generation so no late verdict lands in
        // the fresh state.
        handshakeGeneration.incrementAndGet()
        // Clearing the in-flight flag lets the next init start a new handshake even if the old
        // attempt never applied a verdict.
        handshakeFuture = null
        isHandshakeInFlight.set(false)
        config = null
        handshakeState = HandshakeState.Uninitialized
        isPresenting.set(false)
        PluginInfo.pluginType = null
        PluginInfo.pluginVersion = null
        engine = DefaultCapability()
        statusClient = DefaultInterviewStatusRepository
        statusDispatcher = BackgroundExecutor.DEFAULT
        misuseTrap = Logger.DEFAULT
        handshakeSeam = Singletons.handshakeTransport
        presentationIdProvider = { UUID.randomUUID().toString() }
        DalsanoActivity.onShownCallback = null
    }

    /** Test-only: block until the current background handshake finishes. */
    internal fun awaitHandshakeForTesting() {
        // Exceptions from the handshake are ignored; the caller only needs it to be finished.
        // Exceptions from the attempt are swallowed; callers only need it to have settled.
        runCatching { handshakeFuture?.get() }
    }

    /**
     * Test-only: block until every reporter event submitted to the serial
     * admission lane has completed. A no-op task is queued behind any pending
     * reporter work, then its completion is awaited.
     */
    internal fun awaitReportingForTesting() {
        // With a single-thread lane, this no-op finishes only after every task queued before it.
        runCatching { reportingExecutor.submit {}.get() }
    }

    internal fun getConfigForTesting(): DalsanoConfig? = config

    internal fun isPresentingForTesting(): Boolean = isPresenting.get()

    /** Test-only: current handshake lifecycle state. */
    internal fun getHandshakeStateForTesting(): HandshakeState = handshakeState

    /** Test-only: stand up a real `config` against an injected install-id backing. */
    internal fun initForTesting(context: Context, apiKey: String, backing: InstallIdBacking) {
        configure(context, apiKey, InstallIdStore(backing))
    }

    /** Test-only: inject the engine capability. */
    internal fun setEngineForTesting(value: Capability) { engine = value }

    /** Test-only: inject the interview-status client. */
    internal fun setStatusClientForTesting(value: InterviewStatusRepository) { statusClient = value }
    /** Test-only: inject the status dispatcher. */
    internal fun setStatusDispatcherForTesting(value: BackgroundExecutor) { statusDispatcher = value }
    /** Test-only: inject the misuse trap. */
    internal fun setMisuseTrapForTesting(value: Logger) { misuseTrap = value }
    /** Test-only: inject the presentation-id provider so tests assert per-call uniqueness without racing fast calls. */
    internal fun setPresentationIdProviderForTesting(value: () -> String) { presentationIdProvider = value }

    /** Test-only: inject the handshake seam (success/failure without a network). */
    internal fun setHandshakeSeamForTesting(value: HandshakeTransport) { handshakeSeam = value }

    /** Acquires the presentation latch without an Activity launch. */
    internal fun acquirePresentationLatch(): Boolean = isPresenting.compareAndSet(false, true)

    /** Releases the presentation latch. */
    internal fun releasePresentationLatch() { isPresenting.set(false) }

    // MARK: - Public surface -----------------------------------------------

    /**
     * Sets up the SDK with [apiKey], loads or creates the install id and
     * starts the handshake in the background. A second call only reports the
     * re-initialization.
     *
     * Thread-safe via @Synchronized.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context, apiKey: String) {
        configure(context, apiKey, InstallIdStore(context))
    }

    /**
     * Installs one session snapshot. The [InstallIdStore] boundary is present
     * so tests can supply their own install-id backing.
     * Common entry point used by [init] and [initForTesting].
     */
    private fun configure(
        context: Context,
        apiKey: String,
        installIdStore: InstallIdStore,
    ) {
        // A second call ignores its own context and apiKey. Only the reinitialized event is sent,
        // and that only if reporting was set up by the first call.
        // configure sets the state to Handshaking right away, so any later call returns here,
        // including after a handshake has finished.
        if (handshakeState != HandshakeState.Uninitialized) {
            reportInitialized(isFirstInit = false, reinitialized = true)
            return
        }
        // This throws if the context has no application context.
        val applicationContext = context.applicationContext!!
        AppContextBinder.initDebuggable(applicationContext)
        // Reuse the stored install id; create and store one on first launch.
        // Read-or-create runs under a shared lock, so concurrent configuration cannot produce two
        // install ids. A failed read counts as no stored id, and a new UUID is saved.
        val installIdResult = synchronized(InstallIdStore.lock) {
            val stored = runCatching {
                (installIdStore.backing as PreferencesInstallIdBacking).preferences.getString("installId", null)
            }.getOrNull()
            if (stored != null) {
                InstallIdResult(stored, false)
            } else {
                val created = UUID.randomUUID().toString()
                (installIdStore.backing as PreferencesInstallIdBacking).write(created)
                InstallIdResult(created, true)
            }
        }
        val newConfig = DalsanoConfig(
            apiKey,
            applicationContext,
            installIdResult.value,
            null,
            null,
            null,
            null,
        )
        // Order matters here. config must be set before reporting starts, because the dimension
        // provider reads it. The state must be Handshaking before startOrJoinHandshake(), which
        // returns early otherwise.
        // config is assigned before the state becomes Handshaking because startOrJoinHandshake
        // reads config once it sees Handshaking.
        config = newConfig
        handshakeState = HandshakeState.Handshaking
        configureReporting(context, newConfig)
        // This is emitted after configureReporting, because emitReport drops events while
        // reportingModule is null.
        reportInitialized(installIdResult.created, reinitialized = false)
        startOrJoinHandshake()
    }

    /**
     * Sets up the reporting module. Returns silently if the reports URL cannot
     * be resolved or any step fails, so reporting never blocks the host app.
     */
    private fun configureReporting(context: Context, current: DalsanoConfig) {
        // A blank key, an unresolvable URL or a failing factory leaves reportingModule null. From
        // then on every emitReport is a silent no-op.
        // A blank API key skips reporting entirely.
        if (current.apiKey.isBlank()) return
        val baseUrl = urlResolver.buildMobileUrl(Environment.DEFAULT, "api/v1/reports") ?: return
        val url = runCatching { URL(baseUrl) }.getOrNull() ?: return
        val endpoint = ReportingModuleConfiguration(url, current.apiKey, current.installId)
        val facts = runCatching {
            DeviceFactsCollector.collectFacts(current.context, current.installId, current.userId, current.sourceId)
        }.getOrNull() ?: return
        reportingStaticFacts = facts
        val module = runCatching {
            ReportingModuleFactory.create(
                context,
                endpoint,
                // Builds the payload from the initial facts plus the latest identity.
                { reportingDimensions(config) ?: JSONObject() },
                { action: () -> Unit -> reportingExecutor.execute { action() } },
            )
        }.getOrNull() ?: return
        reportingModule = module
    }

    private fun reportingDimensions(snapshot: DalsanoConfig?): JSONObject? {
        if (snapshot == null) return null
        val facts = reportingStaticFacts ?: return null
        return runCatching {
            FactsPayloadBuilder(
                DeviceFactsCollector.withRuntimeFacts(snapshot.context, facts, snapshot.userId, snapshot.sourceId)
            ).toJson()
        }.getOrNull()
    }

    private fun reportInitialized(isFirstInit: Boolean, reinitialized: Boolean) {
        val payload = JSONObject()
            .put("is_first_init", isFirstInit)
            .put("reinitialized", reinitialized)
        emitReport(ReportEvent.Initialized, payload)
    }

    private fun emitReport(event: ReportEventName, payload: JSONObject) {
        val module = reportingModule ?: return
        // The config snapshot and timestamp are taken on the calling thread, so an event reflects
        // the moment it was raised, not when the serial lane runs it.
        val snapshot = config
        val timestamp = Instant.now()
        reportingExecutor.execute {
            // Failures are swallowed so a broken report cannot stop later events on the single
            // reporting thread.
            runCatching {
                (module as ReportingModuleImpl).report(
                    event.value,
                    payload,
                    reportingDimensions(snapshot),
                    timestamp,
                )
            }
        }
    }

    private fun elapsedMilliseconds(startedAtNanos: Long): Long =
        TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startedAtNanos).coerceAtLeast(0))

    private fun reportingReason(reason: FailureReason): FailureCategory =
        when (reason) {
            FailureReason.NetworkIssue -> FailureCategory.NetworkIssue
            FailureReason.IntegrationError -> FailureCategory.IntegrationError
            FailureReason.Unexpected -> FailureCategory.Unexpected
        }

    // MARK: - Handshake --------------------------------------------------

    /**
     * Returns the in-flight or newly started handshake future.
     * Only one handshake runs at a time.
     */
    @Synchronized
    private fun startOrJoinHandshake(): Future<*>? {
        // Outside Handshaking nothing new starts. The last future is returned and may already be
        // complete or null.
        if (handshakeState != HandshakeState.Handshaking) return handshakeFuture
        // Only one handshake runs at a time. A caller that loses the compare-and-set gets the
        // running future and joins it instead of starting a second one.
        // Only the caller that flips the flag starts an attempt. Concurrent callers get the
        // current future and wait on it.
        if (!isHandshakeInFlight.compareAndSet(false, true)) return handshakeFuture
        val snapshot = config ?: run {
            isHandshakeInFlight.set(false); return null
        }
        // Bump the generation first: only this attempt's verdict may apply.
        val generation = handshakeGeneration.incrementAndGet()
        // The seam is captured before submitting, so a test that swaps it mid-attempt does not
        // affect the running attempt.
        val seam = handshakeSeam
        val startedAtNanos = System.nanoTime()
        handshakeFuture = handshakeExecutor.submit {
            val verdict = runCatching {
                seam.handshake(
                    snapshot.apiKey,
                    DeviceFactsCollector.collectFacts(snapshot.context, snapshot.installId, snapshot.userId, null),
                )
            }.getOrElse { UnexpectedVerdict.INSTANCE }
            applyHandshakeVerdict(verdict, generation, startedAtNanos)
        }
        return handshakeFuture
    }

    /**
     * Maps a handshake verdict onto the lifecycle state and the latest failure.
     * Commits a finished handshake attempt to [handshakeState]. Verdicts from an
     * older generation are discarded.
     */
    @Synchronized
    private fun applyHandshakeVerdict(
        verdict: HandshakeVerdict,
        generation: Long,
        startedAtNanos: Long,
    ) {
        // A completion from a handshake that has been superseded must not mutate
        // shared configuration/state.
        // A verdict from an older attempt is dropped here, so neither its state nor its source id
        // can overwrite a newer attempt or the state cleared by resetForTesting, which bumps the
        // generation.
        if (generation != handshakeGeneration.get()) return
        val accepted = verdict is HandshakeAccepted
        // Only Close and Reload keep the state at Handshaking, so the next gate call starts a
        // fresh handshake. Validated and Invalid are final here: no shown path leaves them except
        // resetForTesting, and a second init() does not reset them.
        handshakeState = when (verdict) {
            is HandshakeAccepted -> {
                // This reads the live config rather than the handshake snapshot, so a userId set
                // by identify() during the handshake is kept. In this file sourceId is set only
                // here.
                config = config?.copy(sourceId = verdict.sourceId)
                latestHandshakeFailure = null
                HandshakeState.Validated
            }
            is InvalidApiKeyVerdict -> {
                latestHandshakeFailure = DiagnosticFailure(
                    FailureReason.IntegrationError,
                    HandshakeFailureKind.InvalidApiKey,
                    InternalCode.InvalidApiKey,
                )
                HandshakeState.Invalid
            }
            is BundleIdNotRegisteredVerdict -> {
                latestHandshakeFailure = DiagnosticFailure(
                    FailureReason.IntegrationError,
                    HandshakeFailureKind.BundleIdNotRegistered,
                    InternalCode.BundleIdNotRegistered,
                )
                HandshakeState.Invalid
            }
            is NetworkErrorVerdict -> {
                latestHandshakeFailure = DiagnosticFailure(
                    FailureReason.NetworkIssue,
                    HandshakeFailureKind.Network,
                    InternalCode.HandshakeNetwork,
                )
                HandshakeState.Handshaking
            }
            is TimeoutVerdict -> {
                latestHandshakeFailure = DiagnosticFailure(
                    FailureReason.NetworkIssue,
                    HandshakeFailureKind.Network,
                    InternalCode.HandshakeTimeout,
                )
                HandshakeState.Handshaking
            }
            is UnexpectedVerdict -> {
                latestHandshakeFailure = DiagnosticFailure(
                    FailureReason.Unexpected,
                    HandshakeFailureKind.Unexpected,
                    InternalCode.HandshakeUnexpected,
                )
                HandshakeState.Invalid
            }
        }
        // The in-flight flag is cleared only after the new state is written, inside the same lock.
        // A caller that then starts a handshake therefore sees the final state.
        isHandshakeInFlight.set(false)
        val durationMilliseconds = elapsedMilliseconds(startedAtNanos)
        val failure = latestHandshakeFailure
        if (accepted) {
            emitReport(
                ReportEvent.HandshakeSucceeded,
                JSONObject().put("latency_ms", durationMilliseconds),
            )
        } else if (failure != null) {
            emitReport(
                ReportEvent.HandshakeFailed,
                JSONObject()
                    .put("reason", failure.kind.value)
                    .put("latency_ms", durationMilliseconds),
            )
        }
        // Delivery is queued on the serial reporter executor to keep event ordering.
        if (credentialAccepted(verdict)) {
            startReportingDelivery()
        }
    }

    /**
     * Delivery starts for every verdict except an invalid key or an unregistered bundle id.
     * Network, timeout and unexpected failures still start it.
     */
    private fun credentialAccepted(verdict: HandshakeVerdict): Boolean = when (verdict) {
        is InvalidApiKeyVerdict,
        is BundleIdNotRegisteredVerdict -> false
        is HandshakeAccepted,
        is NetworkErrorVerdict,
        is TimeoutVerdict,
        is UnexpectedVerdict -> true
    }

    private fun startReportingDelivery() {
        val module = reportingModule ?: return
        // This is queued on the same serial lane, behind the HandshakeSucceeded or HandshakeFailed
        // report emitted just above.
        reportingExecutor.execute { runCatching { (module as ReportingModuleImpl).reportingClient.start() } }
    }

    // MARK: - Identify ------------------------------------------------------

    /**
     * Attach a stable identity (any opaque ID) to everything from this point
     * forward. A blank or over-long string clears the stored identity. Must be
     * called after [init].
     * Sets the user id and starts a handshake. A blank or over-long id
     * clears the stored id instead.
     *
     * Thread-safe via @Synchronized.
     */
    @JvmStatic
    @Synchronized
    fun identify(userId: String) {
        // The length limit counts UTF-8 bytes.
        // The limit counts UTF-8 bytes, not characters. For example, 50 characters that take 3
        // bytes each come to 150 bytes and exceed the limit of 128.
        val byteCount = userId.toByteArray(Charsets.UTF_8).size
        val snapshot = config
        if (snapshot == null) {
            misuseTrap.log("identify() called before init() — ignored")
            return
        }
        if (BlankText.isBlank(userId)) {
            config = snapshot.copy(userId = null)
            emitReport(ReportEvent.IdentifyRejected, JSONObject().put("reason", "empty"))
            misuseTrap.log("identify() ignored — blank userId; cleared any stored id")
            return
        }
        // Exactly 128 bytes is accepted, and anything over 128 is rejected.
        // An over-long id clears the stored id without logging and starts no handshake.
        if (byteCount > MAX_USER_ID_LENGTH) {
            // Over-length does NOT persist — CLEAR any prior id rather than keep the old one.
            config = snapshot.copy(userId = null)
            emitReport(ReportEvent.IdentifyRejected, JSONObject().put("reason", "too_long"))
            return
        }
        config = snapshot.copy(userId = userId)
        emitReport(ReportEvent.Identified, JSONObject())
        // A new handshake starts only if the state is still Handshaking. It then carries the new
        // userId in its facts.
        startOrJoinHandshake()
    }

    // MARK: - present (two-step gate) --------------------------------------

    /**
     * Maximum UTF-8 byte length for a user ID passed to [identify].
     * Over-length inputs do not persist, and clear any previously stored identity.
     */
    // This is a byte count of the UTF-8 encoding; see identify.
    private const val MAX_USER_ID_LENGTH: Int = 128

    /**
     * Opens a Dalsano interview for [studyId]. [onResult] is invoked once,
     * through the SDK's poster, when the presentation resolves or is refused.
     */
    @JvmStatic
    fun present(
        activity: Activity,
        studyId: String,
        onResult: (Result) -> Unit,
    ) {
        present(activity, studyId, emptyMap(), onResult)
    }

    /**
     * Presents the study to the identified user. [onResult] is delivered on the
     * main thread.
     */
    @JvmStatic
    fun present(
        activity: Activity,
        studyId: String,
        params: Map<String, String>,
        onResult: (Result) -> Unit,
    ) {
        val presentationId = presentationIdProvider()
        val reporting = PresentationTracker(
            presentationId,
            studyId,
            System.nanoTime(),
        )
        // The copy keeps later changes to the caller's map out of the launch parameters.
        // This copies the map, so later changes by the caller do not affect this call.
        val paramsSnapshot = params.toMap()
        // Every result is posted to the main thread, whatever thread produced it.
        val replyToHost: (Result, InternalCode?) -> Unit = replyToHost@{ result, cause ->
            if (!reporting.resolved.compareAndSet(false, true)) return@replyToHost
            // presentCalled is false only on the before-init path. No PresentResolved event is
            // sent without a matching PresentCalled.
            if (reporting.presentCalled) {
                reportPresentResolved(reporting, result, cause)
            }
            Bootstrap.post { onResult(result) }
        }

        if (config == null) {
            misuseTrap.log("present() called before init()")
            replyToHost(Result.Failed(FailureReason.IntegrationError), InternalCode.NotInitialized)
            return
        }

        reporting.presentCalled = true
        emitReport(
            ReportEvent.PresentCalled,
            JSONObject()
                .put("study_id", studyId)
                .put("presentation_id", presentationId),
        )

        // Fast path: already validated — no executor hop.
        // Already validated: present directly on the caller thread.
        if (handshakeState == HandshakeState.Validated) {
            proceedPresent(activity, studyId, paramsSnapshot, reporting, replyToHost)
            return
        }
        // Otherwise wait for the readiness gate on the status dispatcher.
        statusDispatcher.submit(
            { driveReadinessGate() },
            { GateBlocked(FailureReason.Unexpected, InternalCode.Other) },
            { gate ->
                when (gate) {
                    is GateBlocked -> replyToHost(Result.Failed(gate.reason), gate.internalCode)
                    GateOpen -> {
                        proceedPresent(activity, studyId, paramsSnapshot, reporting, replyToHost)
                    }
                }
            },
        )
    }

    /**
     * Runs the pre-launch checks, claims the presentation latch and starts
     * [DalsanoActivity]. The latch is released when the result is delivered.
     * The post-gate tail of `present`: the call-time URL build and validation,
     * the presentation latch, and the `startActivity(Intent)` launch.
     */
    private fun proceedPresent(
        activity: Activity,
        studyId: String,
        params: Map<String, String>,
        reporting: PresentationTracker,
        replyToHost: (Result, InternalCode?) -> Unit,
    ) {
        // config is read again because it may have been cleared after the check in present().
        val snapshot = config ?: run {
            replyToHost(Result.Failed(FailureReason.IntegrationError), InternalCode.NotInitialized)
            return
        }

        // CALL-TIME URL build + validation, exactly once per call.
        val environment = Environment.DEFAULT
        val userId = snapshot.userId
        val sourceId = snapshot.sourceId
        // Checks run in order and the first failure wins: study id, then user id, then
        // source id.
        // The check order decides which refusal is reported. A blank studyId wins over a missing
        // identity, and a missing identity wins over an unresolved sourceId.
        val outcome: PreLaunchCheck.Outcome = if (studyId.isBlank()) {
            PreLaunchCheck.Outcome.Fail(LaunchError.MissingStudyId)
        } else if (userId == null || BlankText.isBlank(userId)) {
            PreLaunchCheck.Outcome.Fail(LaunchError.UserNotIdentified)
        } else if (sourceId == null) {
            PreLaunchCheck.Outcome.Fail(LaunchError.SourceIdUnresolved)
        } else {
            val applied = urlResolver.resolveBase(environment, studyId, userId, sourceId)
            if (applied == null) {
                PreLaunchCheck.Outcome.Fail(LaunchError.UnresolvableToken)
            } else {
                val appliedUrl = applied.url
                val hostAndPath = appliedUrl.removePrefix("https://")
                val isValid = appliedUrl.startsWith("https://") && hasValidTemplate(hostAndPath)
                if (isValid) {
                    PreLaunchCheck.Outcome.Pass(applied)
                } else {
                    PreLaunchCheck.Outcome.Fail(LaunchError.InvalidTemplate)
                }
            }
        }

        // Build-failure refusal, mapped exactly once.
        if (outcome is PreLaunchCheck.Outcome.Fail) {
            replyToHost(preLaunchOutcome(outcome.cause), preLaunchInternalCode(outcome.cause))
            return
        }
        val rendered = (outcome as PreLaunchCheck.Outcome.Pass).rendered

        // The latch is only taken once the launch is known to be valid; a second
        // concurrent launch is refused.
        // Acquire the presentation latch in one atomic step; reject re-entrant callers.
        if (!isPresenting.compareAndSet(false, true)) {
            replyToHost(Result.TechRejected(TechRejectedReason.AlreadyPresenting), null)
            return
        }
        val launchSnapshot = snapshot.copy(
            onShown = {
                if (!reporting.resolved.get() && reporting.revealed.compareAndSet(false, true)) {
                    emitReport(
                        ReportEvent.InterviewRevealed,
                        JSONObject()
                            .put("study_id", studyId)
                            .put("presentation_id", reporting.presentationId),
                    )
                }
            },
            onStatus = { reporting.lastInternalCode = it },
        )

        // The latch is released before the callback runs, so the callback may call present again.
        val onLaunchResult: (Result) -> Unit = { result ->
            // Release the latch before the host observes the result.
            isPresenting.set(false)
            replyToHost(result, reporting.lastInternalCode)
        }
        val launchParams = PresentationLaunchArgs(
            studyId,
            Environment.DEFAULT,
            params,
            launchSnapshot.installId,
            launchSnapshot.userId,
            launchSnapshot.sourceId,
            rendered.url,
            rendered.renderedKeys,
        )
        // The dispatcher must be set before startActivity so the launched activity can find it.
        DalsanoActivity.resultListener = ResultCallback(launchSnapshot, onLaunchResult)
        DalsanoActivity.onShownCallback = launchSnapshot.onShown
        // If the launch throws, the values stored just above are cleared and ActivityLaunchFailed
        // is recorded. Then onLaunchResult releases the latch and fails with Unexpected.
        try {
            activity.startActivity(PresentationIntentFactory.createIntent(activity, launchParams))
        } catch (_: Throwable) {
            // The activity did not start: clear the pending callback and params,
            // then report the failure.
            DalsanoActivity.resultListener = null
            DalsanoActivity.onShownCallback = null
            DalsanoActivity.launchParams = emptyMap()
            launchSnapshot.onStatus?.invoke(InternalCode.ActivityLaunchFailed)
            onLaunchResult(Result.Failed(FailureReason.Unexpected))
        }
    }

    /**
     * Structural check of the part after `https://`: a non-empty host followed
     * by a path of more than just `/`.
     */
    private fun hasValidTemplate(s: String): Boolean {
        // The first '/', '?' or '#' ends the host. "h/s/1" passes with path "/s/1". "h/" fails
        // because the path is only "/". "h?x" fails with an empty path, and "/p" fails with an
        // empty host. A string with none of these characters also fails.
        // First delimiter position is the path's start.
        val slashIndex = s.indexOfFirst { it == '/' || it == '?' || it == '#' }
        if (slashIndex < 0) return false
        val host = s.substring(0, slashIndex)
        if (host.isEmpty()) return false
        val afterHost = s.substring(slashIndex)
        val path = afterHost.substringBefore('?').substringBefore('#')
        return path.length > 1 && path.startsWith("/")
    }

    /** Reports the resolution the host observed. */
    private fun reportPresentResolved(
        reporting: PresentationTracker,
        result: Result,
        internalCode: InternalCode?,
    ) {
        val payload = JSONObject()
            .put("study_id", reporting.studyId)
            .put("presentation_id", reporting.presentationId)
            .put("result", reportingResult(result).value)
            .put("internal_code", if (result is Result.Failed) internalCode?.value.orEmpty() else "")
            .put("duration_ms", elapsedMilliseconds(reporting.startedAtNanos))
        emitReport(ReportEvent.PresentResolved, payload)
    }

    private fun reportingResult(result: Result): ReportResult = when (result) {
        Result.CompletedPendingReview -> ReportResult.CompletedPendingReview
        Result.CompletedNoReviewNeeded -> ReportResult.CompletedNoReviewNeeded
        Result.ScreenedOut -> ReportResult.ScreenedOut
        Result.UserExited -> ReportResult.UserExited
        Result.StudyUnavailable -> ReportResult.StudyUnavailable
        Result.PermissionDenied -> ReportResult.PermissionDenied
        is Result.Failed -> ReportResult.Failed
        is Result.TechRejected -> ReportResult.TechRejected
    }

    /** Diagnostic cause → fixed internal code carried beside the public refusal. */
    private fun preLaunchInternalCode(cause: LaunchError): InternalCode = when (cause) {
        LaunchError.MissingStudyId -> InternalCode.StudyNotFound
        LaunchError.UserNotIdentified -> InternalCode.NotIdentified
        LaunchError.SourceIdUnresolved -> InternalCode.UrlBuildSourceIdUnresolved
        LaunchError.UnresolvableToken -> InternalCode.UrlBuildTokenUnresolvable
        LaunchError.InvalidTemplate -> InternalCode.UrlBuildTemplateInvalid
    }

    /** Internal cause → public `Result` for a refusal before launch. */
    private fun preLaunchOutcome(cause: LaunchError): Result {
        // Every refusal is logged before it is mapped.
        misuseTrap.log("present() refused — ${cause.value}")
        // Missing input from the caller maps to IntegrationError. Failures in resolving the source
        // or URL map to Unexpected.
        return when (cause) {
            // Missing study or identity = integrator error.
            LaunchError.MissingStudyId, LaunchError.UserNotIdentified ->
                Result.Failed(FailureReason.IntegrationError)

            // Build/validate refusal = unexpected, not integrator error.
            LaunchError.SourceIdUnresolved,
            LaunchError.UnresolvableToken,
            LaunchError.InvalidTemplate ->
                Result.Failed(FailureReason.Unexpected)
        }
    }

    // MARK: - fetchInterviewStatuses ---------------------------------------

    /**
     * Batch read-only fetch of interview statuses, keyed by study ID in caller
     * order. Unlike [present], this does NOT open the interview and does NOT
     * Fetches the interview status of each study. Studies missing from the
     * response are reported as [InterviewStatus.UnknownStudy]. [onResult] is
     * delivered on the main thread.
     * acquire the presentation latch. [onResult] is invoked once with a
     * [FetchResult] on every path.
     */
    @JvmStatic
    fun fetchInterviewStatuses(studyIds: List<String>, onResult: (FetchResult) -> Unit) {
        val reply: (FetchResult) -> Unit = { result -> Bootstrap.post { onResult(result) } }
        val snapshot = config
        if (snapshot == null) {
            misuseTrap.log("fetchInterviewStatuses() called before init()")
            reply(FetchResult.Failed(FailureReason.IntegrationError))
            return
        }
        val startedAtNanos = System.nanoTime()
        emitReport(
            ReportEvent.FetchCalled,
            JSONObject().put("study_id_count", studyIds.size),
        )
        // An empty studyIds list still passes through the gate and the status client.
        statusDispatcher.submit({
            when (val gate = driveReadinessGate()) {
                is GateBlocked -> FetchResolution(
                    FetchResult.Failed(gate.reason),
                    reportingReason(gate.reason),
                    gate.internalCode,
                )
                GateOpen -> {
                    // This falls back to the call-time snapshot if config was cleared during the
                    // gate wait.
                    // Re-read config: the handshake may have stored a source id meanwhile.
                    val current = config ?: snapshot
                    // Being validated is not enough; a user id from identify is still required.
                    val userId = current.userId
                    // A validated handshake is not enough; a usable userId is still required.
                    if (userId == null || BlankText.isBlank(userId)) {
                        misuseTrap.log("call identify() before fetchInterviewStatuses()")
                        return@submit FetchResolution(
                            FetchResult.Failed(FailureReason.IntegrationError),
                            FailureCategory.IntegrationError,
                            InternalCode.NotIdentified,
                        )
                    }
                    val facts = DeviceFactsCollector.collectFacts(
                        current.context,
                        current.installId,
                        current.userId,
                        current.sourceId,
                    )
                    // The result keeps the order of studyIds, and duplicates collapse to one key. Ids
                    // that come back but were not requested are dropped. For example, ["a","b","a"]
                    // with a response holding only "a" yields {a: its status, b: UnknownStudy}.
                    when (val outcome = statusClient.fetchStatuses(studyIds, facts, current)) {
                        is ProbeSuccess ->
                            FetchResolution(
                                FetchResult.Statuses(
                                    // Every requested study gets an entry; missing ones default
                                    // to InterviewStatus.UnknownStudy.
                                    studyIds.associateWith { id ->
                                        outcome.statuses[id] ?: InterviewStatus.UnknownStudy
                                    },
                                ),
                                null,
                                null,
                            )
                        is FetchOutcome.NetworkError ->
                            FetchResolution(
                                FetchResult.Failed(FailureReason.NetworkIssue),
                                FailureCategory.NetworkIssue,
                                InternalCode.NetworkRetriesExhausted,
                            )
                        is FetchOutcome.InvalidApiKey ->
                            FetchResolution(
                                FetchResult.Failed(FailureReason.IntegrationError),
                                FailureCategory.IntegrationError,
                                InternalCode.InvalidApiKey,
                            )
                        is FetchOutcome.BundleIdNotRegistered ->
                            FetchResolution(
                                FetchResult.Failed(FailureReason.IntegrationError),
                                FailureCategory.IntegrationError,
                                InternalCode.BundleIdNotRegistered,
                            )
                        is FetchOutcome.TooManyStudies ->
                            FetchResolution(
                                FetchResult.Failed(FailureReason.IntegrationError),
                                FailureCategory.IntegrationError,
                                InternalCode.StatusTooManyStudies,
                            )
                        is FetchOutcome.BadRequest ->
                            FetchResolution(
                                FetchResult.Failed(FailureReason.IntegrationError),
                                FailureCategory.IntegrationError,
                                InternalCode.StatusBadRequest,
                            )
                        is FetchOutcome.Other ->
                            FetchResolution(
                                FetchResult.Failed(FailureReason.IntegrationError),
                                FailureCategory.IntegrationError,
                                InternalCode.Other,
                            )
                        // BridgeMessage is open to Java, so the compiler asks for this branch; the
                        // repository answers with no other kind.
                        else -> error("unexpected status outcome $outcome")
                    }
                }
                // GateResult is open to Java, so the compiler asks for this branch; the gate gives
                // no other kind.
                else -> error("unexpected gate $gate")
            }
        }, {
            FetchResolution(
                FetchResult.Failed(FailureReason.Unexpected),
                FailureCategory.Unexpected,
                InternalCode.StatusWorkerFailed,
            )
        }) { resolution ->
            emitReport(
                ReportEvent.FetchResolved,
                JSONObject()
                    .put(
                        "outcome",
                        if (resolution.result is FetchResult.Failed) {
                            FetchOutcomeLabel.Failed.value
                        } else {
                            FetchOutcomeLabel.Succeeded.value
                        },
                    )
                    .put("reason", resolution.reason?.value.orEmpty())
                    .put("internal_code", resolution.internalCode?.value.orEmpty())
                    .put("latency_ms", elapsedMilliseconds(startedAtNanos)),
            )
            // The host is replied to only after FetchResolved has been queued.
            reply(resolution.result)
        }
    }

    /** Waits for a running handshake if needed and turns the lifecycle state into a gate result. */
    private fun driveReadinessGate(): GateResult = when (handshakeState) {
        // present() and fetchInterviewStatuses() check config before reaching the gate. This
        // branch covers a reset that happens after that check.
        HandshakeState.Uninitialized ->
            GateBlocked(
                FailureReason.IntegrationError,
                InternalCode.NotInitialized,
            )
        HandshakeState.Handshaking -> {
            // This blocks the dispatcher thread until the handshake ends, and any failure from
            // get() is ignored. The state is then read again to decide the gate.
            // Join or start the handshake and wait until it settles.
            // get() exceptions are swallowed (failed task, cancellation, interruption); the state
            // read below decides the outcome.
            startOrJoinHandshake()?.let { runCatching { it.get() } }
            when (handshakeState) {
                HandshakeState.Validated -> GateOpen
                HandshakeState.Invalid -> {
                    val failure = latestHandshakeFailure
                    GateBlocked(
                        failure?.reason ?: FailureReason.IntegrationError,
                        failure?.internalCode ?: InternalCode.Other,
                    )
                }
                else -> {
                    val failure = latestHandshakeFailure
                    GateBlocked(
                        failure?.reason ?: FailureReason.NetworkIssue,
                        failure?.internalCode ?: InternalCode.HandshakeNetwork,
                    )
                }
            }
        }
        HandshakeState.Validated -> GateOpen
        // Invalid is never retried: startOrJoinHandshake only starts attempts while the state is
        // Handshaking, so this stays blocked until the state is reset.
        HandshakeState.Invalid -> {
            val failure = latestHandshakeFailure
            GateBlocked(
                failure?.reason ?: FailureReason.IntegrationError,
                failure?.internalCode ?: InternalCode.Other,
            )
        }
    }
}
