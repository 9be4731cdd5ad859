/*
 * Passes each message posted on the channel to the web view's dispatch, dropping messages from
 * subframes and messages whose data is null.
 */
package ai.dalsano.sdk.internal

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat

/**
 * DalsanoWebView's `dalsano` channel: main-frame messages go to its bridge.
 */
internal class MessageListener(private val host: DalsanoWebView) : WebViewCompat.WebMessageListener {
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        // Frames embedded in the page are ignored, whatever their origin.
        if (!isMainFrame) return
        message.data?.let { host.dispatch(it) }
    }
}
