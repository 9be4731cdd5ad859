/*
 * Tells WebView that every page console message has been handled, so none is passed on, and denies
 * every permission request the page makes.
 */
package ai.dalsano.sdk.internal

import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * DalsanoWebView's chrome client. It pins no origin, so it grants no camera or microphone
 * request; WebViewController's PermissionWebChromeClient is the one that prompts.
 */
internal class ChromeClient(@Suppress("UNUSED_PARAMETER") activity: DalsanoActivity) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true

    override fun onPermissionRequest(request: PermissionRequest?) {
        // A null request is ignored.
        request?.deny()
    }
}
