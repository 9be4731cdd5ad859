/*
 * Runs a full-screen web flow: it builds a URL from intent extras, the shared launch params and
 * encoded device facts, opens it in the web view controller with a bridge, and covers it with a
 * spinner overlay until a loaded message arrives. Bridge messages come back through postEvent and
 * dispatchEvent. Permission queries, settings requests and immersive toggles are answered in
 * place. Terminal messages go to handleEvent, which reports one Result to the companion's
 * resultListener and finishes. The companion fields are the handoff with the launching side, and
 * the finished flag makes the first terminal event the only one reported; onDestroy reports
 * UserExited if the screen closes without one.
 */
package ai.dalsano.sdk.internal

import ai.dalsano.sdk.FailureReason
import ai.dalsano.sdk.Result
import android.Manifest
import android.app.Activity
import android.app.LocaleManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.net.URI
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.text.Charsets

internal class DalsanoActivity : ComponentActivity() {

    private val resolver = UrlResolver()
    @JvmField internal val webViewController = WebViewController()
    internal val bridge = BridgeMessageParser()

    /**
     * Set by the first terminal event; after that, handleEvent, bridge posts, the reveal and the
     * UserExited report in onDestroy all do nothing.
     */
    private var finished = false
    /**
     * Snapshot of the shared launchParams taken in onCreate; onDestroy compares by identity so it
     * clears the shared map only if no later launch replaced it.
     */
    private var params: Map<String, String> = emptyMap()
    @JvmField internal var contentReady = false
    @JvmField internal var webViewAttached = false
    /**
     * Spinner cover over the web view; nulled as soon as hideOverlay starts removing it, so the
     * removal runs once.
     */
    private var overlay: FrameLayout? = null
    /**
     * Becomes true on the first reveal; onLoadError uses it to tell a failed first load, which
     * ends the flow, from a later error.
     */
    private var revealed = false
    /**
     * Holds the deferred reveal scheduled on the loaded message; handleEvent and onDestroy cancel
     * it under its lock and mark it over.
     */
    private val cancellableSlot = CancellableSlot()
    @JvmField internal var backPressCount = 0
    @JvmField internal var lastBackPressAt = 0L
    /**
     * Uses the monotonic time since boot, so wall-clock changes do not affect measured intervals.
     */
    @JvmField internal val elapsedClock: () -> Long = { SystemClock.elapsedRealtime() }
    /**
     * Icon tone chosen in onCreate; restored when an immersive stage ends.
     */
    private var darkStatusIcons = false

    /**
     * Both checks run against this activity: one asks whether a permission is granted, the other
     * whether the system would show a rationale.
     */
    private val permissionHelper = PermissionHelper(
        { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED },
        { shouldShowRequestPermissionRationale(it) }
    )
    /**
     * Permissions of the request in flight; the result handler only looks at these keys.
     */
    internal var pendingPermissions: Array<String> = emptyArray()
    internal var permissionCallback: ((Boolean) -> Unit)? = null
    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    internal val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        val callback = permissionCallback ?: return@registerForActivityResult
        permissionCallback = null
        // Request state is read and reset before the callback runs, so a new request made from
        // inside the callback starts clean.
        val requested = pendingPermissions
        pendingPermissions = emptyArray()
        // Remember denials of the requested permissions; a grant clears the remembered denial.
        for ((permission, granted) in results.filterKeys { it in requested }) {
            // Example: CAMERA granted and RECORD_AUDIO denied leaves only RECORD_AUDIO remembered,
            // and the callback receives false.
            if (granted) {
                permissionHelper.blockedPermissions.remove(permission)
            } else {
                permissionHelper.blockedPermissions.add(permission)
            }
        }
        // Granted only if something was requested and every requested permission was granted.
        callback(requested.isNotEmpty() && requested.all { results[it] == true })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restore with no listener means no caller can receive a result (static fields start
        // null in a new process), so the screen closes at once with its close transition
        // suppressed.
        if (savedInstanceState != null && resultListener == null) {
            finish()
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                @Suppress("DEPRECATION")
                overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }
            return
        }

        // With the system transition scale at 0, the open transition is also zeroed.
        if (Settings.Global.getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f) == 0f) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                @Suppress("DEPRECATION")
                overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }
        }

        // A width of 0 or less (undefined) and up to 500dp count as phone and lock portrait, e.g.
        // 411 gives portrait; 600 gives tablet and user-controlled rotation.
        val smallestWidth = resources.configuration.smallestScreenWidthDp
        val screenClass = if (smallestWidth <= 0) {
            ScreenClass.PHONE_CLASS
        } else if (smallestWidth <= 500) {
            ScreenClass.PHONE_CLASS
        } else {
            ScreenClass.TABLET_CLASS
        }
        requestedOrientation = when (screenClass) {
            ScreenClass.PHONE_CLASS -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ScreenClass.TABLET_CLASS -> ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }

        // Draws edge to edge; the insets listener below passes the bar sizes to the web content
        // instead of the window padding the view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT

        // Relative luminance of the white background decides the status bar icon tone.
        val channel = 255 / 255.0
        val luminance = channel.coerceIn(0.0, 1.0) * 0.2126 +
            channel.coerceIn(0.0, 1.0) * 0.7152 +
            channel.coerceIn(0.0, 1.0) * 0.0722
        darkStatusIcons = (if (luminance >= 0.5) IconTone.DARK else IconTone.LIGHT) == IconTone.DARK
        val initialController = WindowInsetsControllerCompat(window, window.decorView)
        initialController.isAppearanceLightStatusBars = darkStatusIcons
        initialController.isAppearanceLightNavigationBars = darkStatusIcons
        initialController.show(WindowInsetsCompat.Type.statusBars())

        // A missing id becomes empty and later ends the flow as url_resolution_failed.
        val publicId = intent.getStringExtra("ai.dalsano.sdk.PUBLIC_ID") ?: ""
        val envString = intent.getStringExtra("ai.dalsano.sdk.ENV") ?: "Dev"
        // Enum.valueOf throws on an unknown name, so any unrecognised value falls back to Dev.
        val env = try { Environment.valueOf(envString) } catch (_: Throwable) { Environment.Dev }
        params = launchParams

        val installId = intent.getStringExtra("ai.dalsano.sdk.INSTALL_ID") ?: ""
        val sourceUserId = intent.getStringExtra("ai.dalsano.sdk.SOURCE_USER_ID")
        val sourceId = intent.getStringExtra("ai.dalsano.sdk.SOURCE_ID")
        val renderedUrl = intent.getStringExtra("ai.dalsano.sdk.RENDERED_URL")
        val renderedKeys = intent.getStringArrayExtra("ai.dalsano.sdk.RENDERED_KEYS")?.toList() ?: emptyList()

        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.WHITE)
        }
        setContentView(root, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))

        val density = resources.displayMetrics.density
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            val statusBars = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            // Top takes the largest of system bars, cutout and status bars; status bars are read
            // ignoring visibility so a hidden bar still reserves space. Example: 132px at density
            // 2.75 becomes 48.
            val topInset = max(sysBars.top, max(cutout.top, statusBars.top))
            val rightInset = sysBars.right
            val bottomInset = sysBars.bottom
            val leftInset = sysBars.left
            // Converts pixels to density-independent units for the web content.
            fun Int.toCss(): Int = if (density <= 0f) this else (this / density).roundToInt()
            webViewController.setViewport(topInset.toCss(), rightInset.toCss(), bottomInset.toCss(), leftInset.toCss())
            // Insets are returned unconsumed so child views still receive them.
            insets
        }

        val configuration = resources.configuration
        // Any failure while collecting or encoding facts gives null and the URL is built without
        // them; the URL-safe, unwrapped, unpadded Base64 fits in a query string.
        val encodedFacts = try {
            val facts = DeviceFactsCollector.buildStaticFacts(
                this, configuration,
                installId,
                sourceUserId,
                sourceId,
                getLocaleTags(configuration),
                (if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) UiTheme.DARK else UiTheme.LIGHT).value,
            )
            Base64.encodeToString(FactsPayloadBuilder(facts).toJson().toString().toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        } catch (_: Throwable) { null }

        // A rendered URL from the intent wins; otherwise a publicId that is a full http(s) URL is
        // used directly, and any other id is resolved by the resolver for the environment.
        val urlString = if (renderedUrl != null) {
            resolver.buildUrl(
                RenderedBase(renderedUrl, renderedKeys),
                env, params, encodedFacts
            )
        } else {
            val trimmedId = publicId.trim()
            if (trimmedId.isEmpty()) {
                null
            } else {
                val directUrl = trimmedId.trim().takeIf {
                    val lower = it.lowercase(Locale.ROOT)
                    lower.startsWith("http://") || lower.startsWith("https://")
                }
                if (directUrl != null) {
                    // A full URL needs a host; plain http is accepted only for allow-listed hosts.
                    val uri = try { URI(directUrl) } catch (_: Throwable) { null }
                    val host = uri?.host?.lowercase(Locale.ROOT)
                    // Example: an https URL with a host is accepted; an http URL whose host is not
                    // in localHosts gives null.
                    if (uri == null || host.isNullOrEmpty() ||
                        (uri.scheme.equals("http", ignoreCase = true) && host !in UrlResolver.localHosts)
                    ) {
                        null
                    } else {
                        UrlResolver.appendContext(UrlResolver.appendQuery(directUrl, params, DirectUrlParams), encodedFacts)
                    }
                } else {
                    resolver.resolveBase(env, trimmedId, sourceUserId, sourceId)?.let {
                        resolver.buildUrl(it, env, params, encodedFacts)
                    }
                }
            }
        }
        // No URL ends the flow as an error; handleEvent finishes the activity, so nothing below
        // runs.
        if (urlString == null) {
            handleEvent(ErrorEvent("url_resolution_failed", "publicId invalid"))
            return
        }

        // Callbacks are wired before open so failures during open already reach onLoadError.
        webViewController.onTimeoutAction = { dispatchLoadTimeout() }
        webViewController.onError = { error -> onLoadError(error) }
        bridge.handler = { message -> postEvent(message) }
        // Non-null only when publicId is itself a full URL; resolved ids pass null.
        val directUrl = publicId.trim().takeIf { it.lowercase(Locale.ROOT).startsWith("http://") || it.lowercase(Locale.ROOT).startsWith("https://") }
        try {
            webViewController.open(this, root, urlString, bridge, env, directUrl)
        } catch (e: Throwable) {
            // A throw from open takes the same path as a load error; revealed is still false, so
            // it ends the flow as load_failed.
            webViewController.onError?.invoke(e)
        }
        webViewAttached = true

        // Added after the web view, so as the later FrameLayout child it draws on top; its
        // descendants are hidden from accessibility.
        val overlayView = FrameLayout(this).apply {
            setBackgroundColor(Color.WHITE)
            importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            val spinner = ProgressBar(this@DalsanoActivity).apply {
                indeterminateTintList = ColorStateList.valueOf(0xFF6E6E73.toInt())
            }
            addView(spinner, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = android.view.Gravity.CENTER })
        }
        root.addView(overlayView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        overlay = overlayView

        val theme = if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) UiTheme.DARK else UiTheme.LIGHT
        webViewController.setUITraits(theme, getLocaleTags(configuration))

        // Back handling is tied to this activity's lifecycle and removed with it.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))
    }

    /**
     * Only called for configuration changes the activity handles itself; other changes recreate it
     * through onCreate. It repeats the orientation rule and pushes the new theme and locales.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val smallestWidth = newConfig.smallestScreenWidthDp
        val screenClass = if (smallestWidth <= 0) {
            ScreenClass.PHONE_CLASS
        } else if (smallestWidth <= 500) {
            ScreenClass.PHONE_CLASS
        } else {
            ScreenClass.TABLET_CLASS
        }
        requestedOrientation = when (screenClass) {
            ScreenClass.PHONE_CLASS -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            ScreenClass.TABLET_CLASS -> ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        }
        val theme = if ((newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) UiTheme.DARK else UiTheme.LIGHT
        webViewController.setUITraits(theme, getLocaleTags(newConfig))
    }

    override fun onDestroy() {
        // Cancelled under the slot's lock and marked over so a pending reveal cannot run after
        // teardown.
        synchronized(cancellableSlot) {
            cancellableSlot.set?.cancel()
            cancellableSlot.set = null
            cancellableSlot.isOver = true
        }
        val wc = webViewController
        wc.loadTimeout.cancel()
        wc.webView?.stopLoading()
        (wc.webView?.parent as? ViewGroup)?.removeView(wc.webView)
        wc.webView?.destroy()
        wc.webView = null
        wc.isTornDown = true
        wc.viewport = null
        wc.deviceSettings = null
        bridge.handler = null
        permissionCallback = null
        pendingPermissions = emptyArray()
        webViewAttached = false

        // Only a real finish clears the shared params, and only if they are still the map this
        // instance took.
        if (isFinishing && launchParams === params) {
            launchParams = emptyMap()
        }

        // Treat teardown as UserExited only while the activity is finishing.
        // Configuration recreation also calls onDestroy(), but isFinishing is false for that case.
        if (!finished && isFinishing) {
            resultListener?.complete(Result.UserExited)
        }
        super.onDestroy()
    }

    /**
     * On API 33 and later, per-app locales take precedence when set, e.g. an app set to de-DE
     * gives just that tag; otherwise the configuration's locale list is used in order.
     */
    private fun getLocaleTags(configuration: Configuration): List<String> {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val localeManager = getSystemService(LocaleManager::class.java)
            val appLocales = localeManager?.applicationLocales
            if (appLocales != null && !appLocales.isEmpty) {
                return (0 until appLocales.size()).map { appLocales[it].toLanguageTag() }
            }
        }
        val localeList = configuration.locales
        return (0 until localeList.size()).map { localeList[it].toLanguageTag() }
    }

    /**
     * Before the reveal any error ends the flow as load_failed; after it only a renderer crash
     * ends it, and other errors are ignored.
     */
    private fun onLoadError(error: Throwable) {
        if (!revealed) {
            handleEvent(ErrorEvent("load_failed", error.message ?: ""))
            return
        }

        if (error is RendererCrashException) {
            handleEvent(ErrorEvent("renderer_terminated", error.message ?: ""))
        }
    }

    /**
     * Ends the flow; handleEvent maps it to a network failure.
     */
    private fun dispatchLoadTimeout() {
        handleEvent(LoadTimeout.INSTANCE)
    }

    /**
     * Moves to the UI thread before touching views or state, and drops the message if the flow
     * ended meanwhile.
     */
    private fun postEvent(message: BridgeMessage) {
        runOnUiThread {
            if (finished || isFinishing || isDestroyed) return@runOnUiThread
            dispatchEvent(message)
        }
    }

    /**
     * Terminal messages go to handleEvent; the rest are handled here without closing the screen.
     */
    private fun dispatchEvent(message: BridgeMessage) {
        when (message) {
            is CompletedStage -> handleEvent(message)
            is DismissedStage -> handleEvent(message)
            is ErrorEvent -> handleEvent(message)
            is LoadTimeout -> handleEvent(message)
            is ImmersiveStageFlag -> {
                val controller = WindowInsetsControllerCompat(window, window.decorView)
                // While immersive, light-appearance icons are turned off; afterwards the tone
                // chosen in onCreate is restored.
                controller.isAppearanceLightStatusBars = if (message.active) false else darkStatusIcons
            }
            is QueryPermissionStatus -> {
                // Duplicates collapse and unknown capabilities map to unsupported, e.g. camera,
                // camera, gps gives two entries. Checks run in order: granted, rationale
                // available, remembered denial, else promptable.
                val statuses = message.capabilities.distinct().associateWith { cap ->
                    val permission = when (cap) {
                        "camera" -> Manifest.permission.CAMERA
                        "microphone" -> Manifest.permission.RECORD_AUDIO
                        else -> return@associateWith "unsupported"
                    }
                    when {
                        permissionHelper.isGranted(permission) -> {
                            // A grant clears any remembered denial.
                            permissionHelper.blockedPermissions.remove(permission)
                            "granted"
                        }
                        permissionHelper.shouldShowRationale(permission) -> "deniedReAskable"
                        permissionHelper.blockedPermissions.contains(permission) -> "deniedBlocked"
                        else -> "promptable"
                    }
                }
                // The answer is keyed by the query id so the page can match it to its request.
                webViewController.answerPermissionQuery(message.id, statuses)
            }
            is OpenSettingsStage -> {
                openAppSettings()
            }
            is LoadedStage -> {
                // Stops the load timeout, then defers the reveal through the slot so handleEvent
                // or onDestroy can still cancel it.
                webViewController.loadTimeout.cancel()
                cancellableSlot.schedule { hideOverlay() }
            }
        }
    }

    // Delivers a terminal event to the result listener once and closes the screen.
    fun handleEvent(message: BridgeMessage) {
        // Non-terminal messages return before setting finished, so they never close the screen.
        if (message is QueryPermissionStatus || message is OpenSettingsStage) return
        if (finished) return
        finished = true
        // A pending reveal is cancelled so the overlay cannot lift after the flow ends.
        synchronized(cancellableSlot) {
            cancellableSlot.set?.cancel()
            cancellableSlot.set = null
            cancellableSlot.isOver = true
        }

        val eventName = when (message) {
            is CompletedStage -> "completed"
            is DismissedStage -> "dismissed"
            is ErrorEvent -> "error"
            is LoadTimeout -> "error"
            is ImmersiveStageFlag -> "immersiveStage"
            is LoadedStage -> "loaded"
            is QueryPermissionStatus -> "queryPermissionStatus"
            is OpenSettingsStage -> "openPermissionSettings"
            else -> ""
        }
        eventName.replaceFirstChar { it.uppercase() }

        // The volatile listener is read once so every branch reports to the same instance.
        val listener = resultListener
        when (message) {
            is CompletedStage -> {
                // Only a review gate of None counts as no review needed; any other gate is pending
                // review.
                listener?.complete(
                    if (message.reviewGate == ReviewGate.None) {
                        Result.CompletedNoReviewNeeded
                    } else {
                        Result.CompletedPendingReview
                    }
                )
            }
            is DismissedStage -> {
                listener?.complete(Result.UserExited)
            }
            is LoadTimeout -> {
                // Reports the load-failed status, then completes as a network failure.
                if (listener != null) {
                    listener.session.onStatus?.invoke(InternalCode.WebviewLoadFailed)
                    listener.complete(Result.Failed(FailureReason.NetworkIssue))
                }
            }
            is ErrorEvent -> {
                if (listener != null) {
                    val code = message.code
                    // The activity's own codes get fixed statuses; for any other code,
                    // BridgeProtocolMismatch is reported when ResultMapper maps it to Failed,
                    // otherwise null is passed.
                    listener.session.onStatus?.invoke(when (code) {
                        "renderer_terminated" -> InternalCode.WebviewRendererGone
                        "load_failed" -> InternalCode.WebviewLoadFailed
                        "url_resolution_failed" -> InternalCode.WebviewSetupFailed
                        "integrationError" -> InternalCode.Other
                        else -> if (ResultMapper.fromCode(code) is Result.Failed) InternalCode.BridgeProtocolMismatch else null
                    })
                    // The result itself always comes from ResultMapper, including for the
                    // activity's own codes.
                    listener.complete(ResultMapper.fromCode(code))
                }
            }
            is ImmersiveStageFlag, is LoadedStage, is QueryPermissionStatus, is OpenSettingsStage -> Unit
        }
        // finish runs before the transition override, so the zeroed close transition applies to
        // this finish.
        finish()

        if (Settings.Global.getFloat(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE, 1f) == 0f) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                @Suppress("DEPRECATION")
                overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Runs at most once and never after the flow ended.
     */
    private fun hideOverlay() {
        if (revealed || finished) return
        revealed = true

        // The shared shown callback fires at the moment of reveal, before the overlay is removed.
        onShownCallback?.invoke()

        // The timeout is cancelled again here so it cannot fire after the content is shown.
        webViewController.loadTimeout.cancel()
        contentReady = true
        // The web view becomes visible to accessibility services, takes focus and is announced as
        // focused.
        webViewController.webView?.let { webView ->
            webView.importantForAccessibility = android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES
            webView.requestFocus()
            webView.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
        overlay?.let { ov ->
            overlay = null
            val removeOverlay = Runnable {
                (ov.parent as? ViewGroup)?.removeView(ov)
            }
            val animationScale = Settings.Global.getFloat(
                contentResolver,
                Settings.Global.TRANSITION_ANIMATION_SCALE,
                1f
            )

            // With animations off the overlay is removed at once; otherwise it fades over 200 ms
            // and is removed when the fade ends.
            if (animationScale == 0f) {
                removeOverlay.run()
            } else {
                ov.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(removeOverlay)
                    .start()
            }
        }
    }

    /**
     * Opens this package's system details screen; a missing settings activity or a
     * SecurityException is ignored and the flow stays open.
     */
    private fun openAppSettings() {
        val launch: (Intent) -> Unit = { startActivity(it) }
        if (finished || isFinishing || isDestroyed) return
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", packageName, null))
            launch(intent)
        } catch (_: ActivityNotFoundException) {
        } catch (_: SecurityException) {
        }
    }

    companion object {
        @Volatile @JvmField var resultListener: ResultCallback? = null
        @Volatile @JvmField var onShownCallback: (() -> Unit)? = null
        @Volatile @JvmField var launchParams: Map<String, String> = emptyMap()
    }
}
