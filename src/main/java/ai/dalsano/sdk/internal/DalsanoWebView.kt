/*
 * Creates a new WebView for each load and configures it. It attaches the page and chrome clients
 * and a message listener limited to the loaded URL's origin. It navigates only when the URL equals
 * the built URL or passes the environment allowlist; otherwise the URL goes to onError and nothing
 * loads. Each started load arms the DelayedRunner, whose action calls onReady. Viewport and
 * appearance changes become scripts run in the current WebView, and the values are also kept in
 * the pending fields.
 */
package ai.dalsano.sdk.internal

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import java.net.URI

/**
 * Hosts the study WebView and forwards viewport and appearance settings
 * to it.
 */
internal class DalsanoWebView {

    companion object {
        /** Per-Environment study base URIs. */
        val envUrls: Map<Environment, Uri> by lazy {
            // If parsing throws for an environment, that environment is dropped from the map and
            // the lazy initializer does not fail.
            Environment.values().mapNotNull { env ->
                try {
                    val fullUrl = Uri.parse("https://study.example")
                    env to fullUrl
                } catch (_: Throwable) {
                    null
                }
            }.toMap()
        }

        /**
         * Origin (scheme://host[:port]) of the given URL, or null when it
         * cannot be parsed or has no scheme or host.
         */
        private fun originOf(url: String): String? {
            val uri = try {
                Uri.parse(url)
            } catch (_: Throwable) {
                null
            }
            // Relative or opaque URLs have no scheme or host, so they produce no origin.
            val scheme = uri?.scheme ?: return null
            val host = uri.host ?: return null
            val port = if (uri.port == -1) "" else ":${uri.port}"
            return "$scheme://$host$port"
        }
    }

    private var webView: WebView? = null
    private var bridge: Bridgeable? = null
    private var loadStartNanos: Long = 0

    /**
     * Armed once per load that passes the URL check; its action invokes onReady.
     */
    val timeout = DelayedRunner()

    var onReady: (() -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null

    /**
     * Cleared at the start of each load.
     */
    var ready = false
    private var environment: Environment = Environment.Dev
    /**
     * Parts of the last loaded URL: the scheme is lowercased, and port is -1 when the URL has none
     * or gives the scheme's default.
     */
    private var scheme: String? = null
    private var host: String? = null
    private var port: Int = -1
    private var pendingViewport: ViewportSize? = null
    private var pendingSettings: DeviceSettings? = null

    fun setViewport(top: Int, right: Int, bottom: Int, left: Int) {
        // The values are stored whenever a WebView exists or the page is not ready. The script
        // below still runs only if a WebView exists.
        if (webView != null || !ready) {
            pendingViewport = ViewportSize(top, right, bottom, left)
        }
        evaluateScript(SafeAreaCss.buildSafeAreaScript(top, right, bottom, left))
    }

    fun setAppearance(appearance: UiTheme, locales: ArrayList<String>) {
        if (webView != null || !ready) {
            pendingSettings = DeviceSettings(appearance, locales)
        }
        evaluateScript(AppearanceScript.build(appearance, locales))
    }

    /**
     * Hands one page message to the bridge.
     */
    internal fun dispatch(raw: String): Boolean = bridge?.dispatchMessage(raw) ?: false

    fun resetState() {
        evaluateScript(ResetScript.build())
    }

    fun load(
        activity: DalsanoActivity,
        layout: FrameLayout,
        url: String,
        bridge: Bridgeable,
        environment: Environment,
        builtUrl: String?
    ) {
        // Reset first, so readiness from the previous page does not carry into this load.
        ready = false
        this.bridge = bridge
        this.environment = environment

        val uri = try {
            Uri.parse(url)
        } catch (_: Throwable) {
            null
        }
        scheme = uri?.scheme?.lowercase()
        host = uri?.host
        var parsedPort = uri?.port ?: -1
        if (parsedPort == -1 || (scheme == "https" && parsedPort == 443) ||
            (scheme == "http" && parsedPort == 80)
        ) {
            parsedPort = -1
        }
        port = parsedPort

        // The previous load's WebView is detached and destroyed first.
        webView?.let { old -> (old.parent as? ViewGroup)?.removeView(old); old.destroy() }
        // A fresh view per load means settings, clients and the message listener never carry over
        // from the destroyed one.
        val view = WebView(activity)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        configure(view)
        view.webViewClient = PageClient(this)
        view.webChromeClient = ChromeClient(activity)
        webView = view
        // Install the interception before the first navigation can commit.
        val origin = originOf(url)
        // The dalsano listener is added only when the URL has an origin and the WebView supports
        // web message listeners. Otherwise the page gets no such channel.
        if (origin != null && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(
                view,
                "dalsano",
                setOf(origin),
                MessageListener(this)
            )
        }
        // The view is attached before the URL check, so a rejected URL still leaves an empty
        // WebView in the layout.
        layout.addView(view)

        // A built URL must match exactly; with none, the environment allowlist decides.
        val urlMatches = if (builtUrl != null) {
            url == builtUrl
        } else {
            UrlAllowlist.isAllowed(environment, url)
        }
        if (!urlMatches) {
            val rejectedHost = try {
                // java.net.URI throws on malformed input, so the reported host falls back to "?".
                URI(url).host ?: "?"
            } catch (_: Throwable) {
                "?"
            }
            onError?.invoke(RuntimeException("resolver produced disallowed host: $rejectedHost"))
            return
        }
        loadStartNanos = System.nanoTime()
        // 10_000 ms divided by 1000 gives 10, the same span as the runner's fixed 10-second delay.
        val timeoutSeconds = 10_000L / 1000
        // Armed just before loadUrl. A new schedule replaces any action still pending from an
        // earlier load.
        timeout.schedule(Runnable { onTimeout(timeoutSeconds) })
        view.loadUrl(url)
    }

    /**
     * Enables JavaScript and DOM storage, blocks file and content access
     * and mixed content, and turns zoom off.
     */
    @Suppress("DEPRECATION")
    private fun configure(view: WebView) {
        view.settings.apply {
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = false
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = false
            allowContentAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            safeBrowsingEnabled = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
        }
        // Darkening is allowed only where the WebView reports the feature; other WebViews skip the
        // call.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(view.settings, true)
        }
    }

    private fun onTimeout(timeoutSeconds: Long) {
        onReady?.invoke()
    }

    private fun evaluateScript(script: String) {
        // Scripts sent before the first load do nothing.
        val view = webView ?: return
        view.evaluateJavascript(script, null)
    }
}
