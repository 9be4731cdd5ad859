package ai.dalsano.example

import ai.dalsano.sdk.internal.DalsanoActivity
import ai.dalsano.sdk.internal.WebMessageListener
import android.net.Uri
import android.os.Looper
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

/**
 * Runs [ExampleActivity] under Robolectric, Android's stand-in here, against the study API
 * stand-in at the `example.host` system property. It stands in for the study page too: once the
 * screen has loaded the page, it hands the screen one `completed` message.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    @Test
    fun run() {
        val apiHost = checkNotNull(System.getProperty("example.host")) { "set -Dexample.host=host:port" }
        ShadowSystemProperties.override("debug.dalsano.host", apiHost)
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(DalsanoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val webView = checkNotNull(screen.webViewController.webView)
        val pageUrl = shadowOf(webView).lastLoadedUrl
        println("[example] study page loaded: $pageUrl")

        val page = Uri.parse(pageUrl)
        val origin = Uri.parse("${page.scheme}://${page.encodedAuthority}")
        val noReplies = object : JavaScriptReplyProxy() {
            override fun postMessage(message: String) = Unit
            override fun postMessage(arrayBuffer: ByteArray) = Unit
        }
        WebMessageListener(screen.webViewController).onPostMessage(
            webView,
            WebMessageCompat("""{"v":1,"type":"completed","reviewGate":"Required"}"""),
            origin,
            true,
            noReplies,
        )
        idleUntil { host.result != null }
        assertNotNull(host.statuses)
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
