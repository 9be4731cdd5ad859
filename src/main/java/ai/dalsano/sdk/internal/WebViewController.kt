/*
 * Hosts the study page in a WebView and talks to it through injected JavaScript. open records the
 * page's scheme, host and port, and replaces any earlier view with a locked-down one that is wired
 * to DalsanoWebViewClient and PermissionWebChromeClient. It then registers a message listener for
 * that origin. Finally it either reports a disallowed URL through onError or starts the load timer
 * and loads the page. Viewport insets and device settings are stored whether or not a view exists.
 * Back presses and permission replies are sent only to a live view. isSameOrigin compares against
 * the origin that open stored.
 */
package ai.dalsano.sdk.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.net.URI
import java.util.Locale
import org.json.JSONObject

/**
 * openExternalUrl defaults to openExternal and can be replaced through the constructor, for
 * example with a stub that records the Uri.
 */
@SuppressLint("SetJavaScriptEnabled")
internal class WebViewController(internal val openExternalUrl: (Context, Uri) -> Unit = Companion::openExternal) {
        /**
         * Drives the startup timeout, and open restarts it just before each load.
         */
        internal val loadTimeout = CancellableTimer()

        /**
         * Invoked through onTimeout when the load timer fires.
         */
        internal var onTimeoutAction: (() -> Unit)? = null
        /**
         * Receives the disallowed-URL error from open. When it is null the error is dropped, but
         * open still returns without loading.
         */
        internal var onError: ((Throwable) -> Unit)? = null
        internal var webView: WebView? = null
        internal var listener: Bridgeable? = null
        /**
         * Holds System.nanoTime() taken just before the load starts, and stays 0 until then.
         */
        internal var startNanos: Long = 0
        internal var environment = Environment.Dev
        /**
         * Holds the lowercased scheme, the host and the port of the URL last given to open. A
         * default port is kept as -1.
         */
        internal var scheme: String? = null
        internal var host: String? = null
        internal var port: Int = -1
        internal var isTornDown = false

        /**
         * Each holds only the latest value, and every update replaces it whole.
         */
        internal var viewport: SafeAreaInsets? = null
        internal var deviceSettings: DeviceSettings? = null

        /**
         * ArrayList(locales) copies the list, so later changes made by the caller do not reach the
         * stored settings.
         */
        fun setUITraits(appearance: UiTheme, locales: List<String>) = setDeviceSettings(appearance, ArrayList(locales))

        /**
         * LinkedHashMap keeps the caller's entry order when the statuses are turned into script.
         */
        fun answerPermissionQuery(replyTo: String, statuses: Map<String, String>) = sendReply(replyTo, LinkedHashMap(statuses))

        fun setViewport(top: Int, right: Int, bottom: Int, left: Int) {
                val view = webView
                // Once its teardown is done and no view exists, the update is dropped without being
                // stored. Otherwise it is kept in viewport even with no view.
                if (view == null && isTornDown) return
                viewport = SafeAreaInsets(top, right, bottom, left)
                if (view != null) {
                        view.evaluateJavascript(SafeAreaCss.buildSafeAreaScript(top = top, right = right, bottom = bottom, left = left), null)
                }
        }

        /**
         * Does nothing when there is no view. Otherwise it dispatches a version 1 message of type
         * backPressed to the page.
         */
        fun sendBackPressed() {
                val view = webView ?: return
                val json = JSONObject()
                        .put("v", 1)
                        .put("type", "backPressed")
                        .toString()
                view.evaluateJavascript(ScriptBuilder.dispatchScript(json), null)
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun open(activity: DalsanoActivity, layout: FrameLayout, url: String, listener: BridgeMessageParser, env: Environment, renderedUrl: String?) {
                // Clears the torn-down flag, so viewport and settings updates are stored again.
                this.isTornDown = false
				this.listener = listener
				environment = env
				// If parsing fails, or the URL has no host, scheme or host stays null, and
				// isSameOrigin then rejects every origin.
				val parsed = runCatching { Uri.parse(url) }.getOrNull()
				scheme = parsed?.scheme?.lowercase(Locale.ROOT)
				host = parsed?.host
				// Default ports collapse to -1. For example, https on 443 gives -1, while https on
				// 8443 keeps 8443. As a result, one origin compares equal with or without an
				// explicit default port.
				port = Companion.normalizePort(scheme, parsed?.port ?: -1)
				// The previous load's WebView is detached and destroyed first.
				webView?.let { old -> (old.parent as? ViewGroup)?.removeView(old); old.destroy() }
				val view = WebView(activity).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        // Page scripts, media autoplay and DOM storage are turned on, while file
                        // and content access, mixed content and zoom are turned off.
                        settings.javaScriptEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        settings.domStorageEnabled = true
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        settings.allowFileAccess = false
                        settings.allowContentAccess = false
                        settings.allowFileAccessFromFileURLs = false
                        settings.allowUniversalAccessFromFileURLs = false
                        settings.safeBrowsingEnabled = true
                        settings.setSupportZoom(false)
                        settings.builtInZoomControls = false
                        settings.displayZoomControls = false
                        // Both clients receive this controller as their shared state.
                        webViewClient = DalsanoWebViewClient(state = this@WebViewController)
                        webChromeClient = PermissionWebChromeClient(state = this@WebViewController, activity = activity, webView = this)
		if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
			// A WebView that reports the feature yet refuses the call (as under Robolectric) keeps
			// its default; darkening is cosmetic and must not stop the load.
			runCatching { WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true) }
		}
		}
		// The view is stored before loading, so setViewport, sendReply and sendBackPressed reach
		// it from this point on.
		this.webView = view
				val origin = originOf(url)
				// The "dalsano" listener is added only for the page's own origin. With no
				// derivable origin or no feature support, no listener is registered.
				if (origin != null && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
					WebViewCompat.addWebMessageListener(view, "dalsano", setOf(origin), WebMessageListener(controller = this))
				} else {
                    // Result is not used
                    WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
                }
                layout.addView(view)

                // With a rendered URL, only that exact string may load. Otherwise UrlPolicy
                // decides by environment. For example, a URL that differs from renderedUrl only by
                // a trailing slash is blocked.
                val blocked = if (renderedUrl != null) {
                    url != renderedUrl
                } else {
                    !UrlPolicy.isAllowedOrigin(env = env, url = url)
                }
                if (blocked) {
                    // The host in the message falls back to ? when URI cannot parse the URL or
                    // finds no host.
                    val host = runCatching { URI(url).host }.getOrNull() ?: "?"
                    onError?.invoke(RuntimeException("resolver produced disallowed host: $host"))
                    // A blocked URL is never loaded, and the timer is not started.
                    return
                }

                startNanos = System.nanoTime()
                // 10_000 divided by 1_000 gives 10, which is handed to onTimeout.
                val startupTimeoutSeconds = (10_000L / 1_000L)
                loadTimeout.restart {
                        onTimeout(startupTimeoutSeconds)
                }
                view.loadUrl(url)
        }

        /**
         * Works like setUITraits but stores the list object as passed, and textSizeScale stays
         * null.
         */
        fun setDeviceSettings(appearance: UiTheme, locales: ArrayList<String>) {
                val view = webView
                // Same torn-down rule as setViewport.
                if (view == null && isTornDown) return
                deviceSettings = DeviceSettings(appearance = appearance, locales = locales)
                if (view != null) {
                        view.evaluateJavascript(
                                DeviceSettingsScript.buildDeviceSettingsScript(appearance = appearance, locales = locales),
                                null,
                        )
                }
        }

        /**
         * With no view the reply is dropped, not queued.
         */
        fun sendReply(replyTo: String, statuses: LinkedHashMap<String, String>) {
                val view = webView ?: return
                view.evaluateJavascript(ScriptBuilder.permissionStatusScript(replyTo, statuses), null)
        }

        /**
         * Returns true only when scheme, host and port all equal those recorded by open. A null
         * argument, or nothing recorded yet, gives false. The port must be passed in the form
         * normalizePort gives, because the stored port is kept in that form.
         */
        internal fun isSameOrigin(scheme: String?, host: String?, port: Int): Boolean = when {
			scheme == null || host == null -> false
			else -> {
				val currentScheme = this.scheme ?: return false
				val currentHost = this.host ?: return false
				scheme == currentScheme && host == currentHost && port == this.port
			}
		}

        private fun onTimeout(elapsed: Long) {
                onTimeoutAction?.invoke()
        }

        companion object {
                // Read on each use, so the pinned origin follows the host setting.
                val hostsByEnv: Map<Environment, Uri>
                        get() = run {
                        // Environments whose host lookup or parse throws are skipped, so one bad
                        // host does not stop the whole map from being built.
                        Environment.values().mapNotNull { env ->
                                runCatching { env to Uri.parse("https://" + UrlResolver.studyHost(env)) }.getOrNull()
                        }.toMap()
                }

                /**
                 * Opens the URI in an app that handles browsable VIEW intents. startActivity
                 * throws ActivityNotFoundException if no such app exists.
                 */
                private fun openExternal(context: Context, uri: Uri) {
                        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
                        context.startActivity(intent)
                }

                /**
                 * The clients' form of the instance check.
                 */
                internal fun isSameOrigin(state: WebViewController, scheme: String?, host: String?, port: Int): Boolean =
                        state.isSameOrigin(scheme, host, port)

                internal fun normalizePort(scheme: String?, port: Int): Int = when {
			port == -1 -> -1
			"https" == scheme && port == 443 -> -1
			"http" == scheme && port == 80 -> -1
			else -> port
		}

		internal fun originOf(url: String): String? {
			val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
			val scheme = uri.scheme ?: return null
			val host = uri.host ?: return null
			val port = if (uri.port == -1) "" else ":${uri.port}"
			return "$scheme://$host$port"
		}
	}
}
