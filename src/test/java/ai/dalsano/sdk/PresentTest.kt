/*
 * Exercises present from a Robolectric host activity. It covers the URL the study page loads with,
 * the single result from a completed message, the rejection of a missing user or a second open
 * screen, and how ResultCallback leaves a newer listener in place. sendPageMessage delivers page
 * messages through WebMessageListener using the loaded page's own origin, so they pass the origin
 * check. It then idles the main looper so any posted work runs.
 */
package ai.dalsano.sdk

import ai.dalsano.sdk.internal.DalsanoActivity
import ai.dalsano.sdk.internal.ResultCallback
import ai.dalsano.sdk.internal.WebMessageListener
import ai.dalsano.stub.StudyApiStub
import android.app.Activity
import android.net.Uri
import android.util.Base64
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresentTest {
    @get:Rule
    val standIn = StandIn()
    private val stub: StudyApiStub
        get() = standIn.stub
    private lateinit var host: Activity
    /**
     * The callbacks collect results here, and the tests read them after idleUntil.
     */
    private val results = mutableListOf<Result>()

    @Before
    fun setUp() {
        // A fully set-up activity serves as the host that present starts from.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun presentLoadsTheStudyPageAndACompletedMessageGivesOneResult() {
        initAndIdentify()
        val screen = presentAndOpen(host, mapOf("lang" to "de", "live" to "1")) { results.add(it) }
        val webView = screen.webViewController.webView!!
        // Robolectric's shadow records the last URL loaded into the web view.
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("http", url.scheme)
        assertEquals("127.0.0.1:${stub.port()}", url.encodedAuthority)
        assertEquals("/study-a", url.path)
        // The user id from identify and the source id from the handshake both become query
        // parameters.
        assertEquals("user-1", url.getQueryParameter("source_user_id"))
        assertEquals("src-42", url.getQueryParameter("fs_source"))
        assertEquals("de", url.getQueryParameter("lang"))
        // lang passes through to the URL while live is dropped, so only some caller params reach
        // it.
        assertEquals(null, url.getQueryParameter("live"))
        // fs_ctx is URL-safe Base64 of a JSON object of device facts, which repeats the source
        // user id.
        val facts = JSONObject(String(Base64.decode(url.getQueryParameter("fs_ctx"), Base64.URL_SAFE)))
        assertEquals("user-1", facts.getString("source_user_id"))

        // A completed message with the Required gate is followed by a dismissed message. Together
        // they still produce exactly one CompletedPendingReview, so the dismissal adds no second
        // result.
        sendPageMessage(screen, webView, """{"v":1,"type":"completed","reviewGate":"Required"}""")
        sendPageMessage(screen, webView, """{"v":1,"type":"dismissed"}""")
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf<Result>(Result.CompletedPendingReview), results)
        // After the result, the screen is finishing and the presenting flag is cleared.
        assertTrue(screen.isFinishing)
        assertEquals(false, Dalsano.isPresentingForTesting())
    }

    @Test
    fun presentWithoutAUserIsAnIntegrationError() {
        Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        // Without identify, present reports IntegrationError through the callback rather than by
        // throwing.
        Dalsano.present(host, "study-a") { results.add(it) }
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf<Result>(Result.Failed(FailureReason.IntegrationError)), results)
    }

    @Test
    fun aSecondPresentWhileOneIsOpenIsRejected() {
        initAndIdentify()
        presentAndOpen(host) { results.add(it) }
        // The second present gets AlreadyPresenting, and the open first session produces no result
        // of its own.
        Dalsano.present(host, "study-b") { results.add(it) }
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf<Result>(Result.TechRejected(TechRejectedReason.AlreadyPresenting)), results)
    }

    @Test
    fun anOlderSessionsResultLeavesTheNewerSessionsListenerInPlace() {
        initAndIdentify()
        val config = Dalsano.getConfigForTesting()!!
        // Two callbacks share one config. Completing the older one while the newer one is
        // installed must deliver the older one's result without clearing the static listener.
        val older = ResultCallback(config) { results.add(it) }
        val newer = ResultCallback(config) { }
        DalsanoActivity.resultListener = newer
        older.complete(Result.UserExited)
        assertSame(newer, DalsanoActivity.resultListener)
        assertEquals(listOf<Result>(Result.UserExited), results)
        // The static listener outlives the test, so it is cleared here to keep it from reaching
        // other tests.
        DalsanoActivity.resultListener = null
    }
}

/** Hands one page message to the SDK's message listener, the way the web view would. */
internal fun sendPageMessage(screen: DalsanoActivity, webView: WebView, json: String) {
    // The origin is rebuilt from the scheme and authority of the loaded URL, matching the origin
    // the listener compares against.
    val page = Uri.parse(shadowOf(webView).lastLoadedUrl)
    val origin = Uri.parse("${page.scheme}://${page.encodedAuthority}")
    // Replies are discarded; the tests check results and evaluated scripts instead.
    val noReplies = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) = Unit
        override fun postMessage(arrayBuffer: ByteArray) = Unit
    }
    // Passing isMainFrame true with the screen's own web view satisfies the listener's frame and
    // view checks.
    WebMessageListener(screen.webViewController).onPostMessage(webView, WebMessageCompat(json), origin, true, noReplies)
    // Idling the main looper runs whatever handling the message posted.
    shadowOf(android.os.Looper.getMainLooper()).idle()
}
