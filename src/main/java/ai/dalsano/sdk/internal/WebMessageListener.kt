/*
 * Filters each page message before it reaches the bridge. The frame, the owning web view and the
 * origin must all match, and messages without string data are dropped.
 */
package ai.dalsano.sdk.internal

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat

/**
 * The page's `dalsano` message channel. Messages from the main frame of the pinned origin go to
 * the controller's bridge; anything else is dropped.
 */
internal class WebMessageListener(
    private val controller: WebViewController,
) : WebViewCompat.WebMessageListener {
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        // Messages from subframes, or from any WebView instance other than the controller's
        // current one, are ignored. The view is compared by identity.
        if (!isMainFrame || view !== controller.webView) return
        val scheme = sourceOrigin.scheme?.lowercase()
        // Uri.getPort returns -1 when the origin names no port. The port therefore goes through
        // normalizePort with the scheme before the origin comparison.
        val port = WebViewController.normalizePort(scheme, sourceOrigin.port)
        if (!controller.isSameOrigin(scheme, sourceOrigin.host, port)) return
        // Non-string messages have null data and are dropped here.
        val data = message.data ?: return
        // With no listener attached, an accepted message is silently discarded.
        controller.listener?.dispatchMessage(data)
    }
}
