/*
 * Handles load errors on DalsanoWebView. Errors from subresources get only the default handling; a
 * main-frame error also stops the load timer and hands onError an exception.
 */
package ai.dalsano.sdk.internal

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * DalsanoWebView's page client: a failed main-frame load cancels the load timeout and is
 * reported through onError.
 */
internal class PageClient(private val host: DalsanoWebView) : WebViewClient() {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame != true) return
        host.timeout.cancel()
        // A null error gives code -1 and an empty description, and nothing is reported when
        // onError is unset.
        host.onError?.invoke(RuntimeException("webview-failed: ${error?.errorCode ?: -1} ${error?.description ?: ""}"))
    }
}
