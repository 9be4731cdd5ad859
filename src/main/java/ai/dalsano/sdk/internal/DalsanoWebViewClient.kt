/*
 * Guards and reports on the WebView's main-frame loads against the origin pinned in
 * WebViewController. Same-origin navigations load normally and non-http(s) schemes are silently
 * cancelled. Off-origin ones without a gesture are stopped and reported, while user-initiated ones
 * go to openExternalUrl. Main-frame network and HTTP errors cancel the load timeout and report
 * through onError. A finished page has the stored viewport insets and device settings pushed
 * again.
 */
package ai.dalsano.sdk.internal

import android.net.Uri
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URI
import java.util.Locale

/**
 * Handles page and resource errors in the WebView.
 * Any main-frame off-host navigation is stopped.
 */
internal class DalsanoWebViewClient(private val state: WebViewController) : WebViewClient() {
  override fun shouldOverrideUrlLoading(
    view: WebView?,
    request: WebResourceRequest?,
  ): Boolean {
    val url = request?.url ?: return false
    if (!request.isForMainFrame) return false
    val scheme = url.scheme?.lowercase(Locale.ROOT)
    val port = WebViewController.normalizePort(scheme, url.port)
    if (WebViewController.isSameOrigin(state, scheme, url.host, port)) return false
    // Checked after the origin test, so a non-http(s) scheme other than the pinned one is
    // cancelled with no error report.
    if (scheme != "http" && scheme != "https") return true

    if (!request.hasGesture()) {
      blockOffHostNavigation(url)
      return true
    }

    // With no pinned scheme or host there is nothing to hand off against, so the navigation is
    // refused and reported.
    if (state.scheme == null || state.host == null) {
      state.onError?.invoke(RuntimeException("navigation blocked: no origin pin"))
      return true
    }

    // A user-initiated off-origin http(s) navigation is handed off externally.
    val wv = view ?: state.webView
    val ctx = wv?.context
    if (wv != null && ctx != null) {
      try {
        state.openExternalUrl(ctx, url)
      } catch (e: Throwable) {
        // The navigation stays blocked when the handoff fails.
      }
      return true
    }

    // Returning true cancels the load even when no view or context is available for the external
    // handoff.
    return true
  }

  override fun onReceivedSslError(
    view: WebView?,
    handler: SslErrorHandler?,
    error: SslError?,
  ) {
    val url = error?.url
    if (error != null && url != null) {
      val host = runCatching { URI(url).host }.getOrNull()
    }
    // Cancelling the handler rejects the certificate, so a load with an SSL error never proceeds.
    handler?.cancel()
  }

  override fun onPageCommitVisible(
    view: WebView?,
    url: String?,
  ) {
    // no-op
  }

  override fun onPageFinished(
    view: WebView?,
    url: String?,
  ) {
    // Milliseconds since state.startNanos, then seconds to three decimals; for example,
    // 1_234_567_890 ns gives 1234 ms and "1.234".
    val elapsedTime = (System.nanoTime() - state.startNanos) / 1_000_000
    val format = elapsedTime.toDouble() / 1000.0
    val formatted = String.format(Locale.US, "%.3f", format)

    // The stored insets go back out in the order top, right, bottom, left, followed by the stored
    // device settings.
    val insets = state.viewport
    if (insets != null) {
      state.setViewport(insets.top, insets.right, insets.bottom, insets.left)
    }

    val settings = state.deviceSettings
    if (settings != null) {
      state.setDeviceSettings(settings.appearance, settings.locales)
    }
  }

  override fun onRenderProcessGone(
    view: WebView?,
    detail: RenderProcessGoneDetail?,
  ): Boolean {
    state.onError?.invoke(RendererCrashException())
    // Returning true tells the WebView the renderer loss was handled, so the app process is not
    // killed and the crash goes to onError instead.
    return true
  }

  override fun onReceivedError(
    view: WebView?,
    request: WebResourceRequest?,
    error: WebResourceError?,
  ) {
    super.onReceivedError(view, request, error)
    request ?: return
    // Subresource failures are ignored. A null error on the main frame is reported as
    // "webview-failed: -1 ".
    if (request.isForMainFrame) {
      state.loadTimeout.cancel()
      state.onError?.invoke(RuntimeException("webview-failed: ${error?.errorCode ?: -1} ${error?.description ?: ""}"))
    }
  }

  override fun onReceivedHttpError(
    view: WebView?,
    request: WebResourceRequest?,
    errorResponse: WebResourceResponse?,
  ) {
    super.onReceivedHttpError(view, request, errorResponse)
    val req = request ?: return
    // A null response counts as -1 and is ignored. Only a main-frame status of 400 or more is
    // reported; for example, 404 gives "http-error: 404".
    if (req.isForMainFrame && (errorResponse?.statusCode ?: -1) >= 400) {
      state.loadTimeout.cancel()
      state.onError?.invoke(
        RuntimeException("http-error: ${errorResponse?.statusCode ?: -1}"),
      )
    }
  }

  private fun blockOffHostNavigation(uri: Uri) {
    state.webView?.stopLoading()
    state.onError?.invoke(
      RuntimeException("off-host navigation blocked: ${uri.host ?: "?"}"),
    )
  }
}
