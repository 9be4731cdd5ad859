/*
 * Exercises the open screen. Page messages are injected through sendPageMessage, and replies and
 * settings are read from the last script the web view evaluated. It covers permission queries and
 * the page's permission requests, the settings shortcut, and back presses before and after the
 * page reports loaded. It also covers status-bar appearance in immersive stages, error-to-result
 * mapping, the load timeout, and how insets and device settings are pushed to the page.
 */
package ai.dalsano.sdk

import ai.dalsano.sdk.internal.DalsanoActivity
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.webkit.PermissionRequest
import androidx.core.view.WindowInsetsControllerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class ScreenTest {
    @get:Rule
    val standIn = StandIn()
    private lateinit var screen: DalsanoActivity
    private val results = mutableListOf<Result>()

    @Before
    fun setUp() {
        // Each test starts with an initialized, identified SDK and one open screen whose results
        // land in results.
        initAndIdentify()
        screen = presentAndOpen(Robolectric.buildActivity(Activity::class.java).setup().get()) { results.add(it) }
    }

    private fun page(json: String) = sendPageMessage(screen, screen.webViewController.webView!!, json)

    /**
     * The shadow keeps only the last evaluated script, so each check must read it before another
     * message is sent.
     */
    private fun lastScript(): String = shadowOf(screen.webViewController.webView!!).lastEvaluatedJavascript

    @Test
    fun permissionQueryIsAnsweredPerCapability() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // camera is listed twice and gps is not a supported capability, yet the reply still
        // answers the query.
        page("""{"v":1,"type":"queryPermissionStatus","id":"q-7","capabilities":["camera","microphone","gps","camera"]}""")
        val script = lastScript()
        // The reply JSON is embedded as an escaped string inside the script, hence the
        // backslash-quoted keys.
        assertTrue(script, script.contains("\\\"replyTo\\\":\\\"q-7\\\""))
        // Camera, granted beforehand, reads granted; the never-requested microphone reads
        // promptable; gps reads unsupported.
        assertTrue(script, script.contains("\\\"camera\\\":\\\"granted\\\""))
        assertTrue(script, script.contains("\\\"microphone\\\":\\\"promptable\\\""))
        assertTrue(script, script.contains("\\\"gps\\\":\\\"unsupported\\\""))
        // A permission query produces no result, so the session goes on.
        assertTrue(results.isEmpty())
    }

    /**
     * A minimal PermissionRequest that records whether it was granted or denied, for the
     * assertions.
     */
    private class PageRequest(private val from: String, private val wanted: Array<String>) : PermissionRequest() {
        var granted: List<String>? = null
        var denied = false

        override fun getOrigin(): android.net.Uri = android.net.Uri.parse(from)
        override fun getResources(): Array<String> = wanted
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() { denied = true }
    }

    @Test
    fun aCameraRequestFromThePagePromptsAndADenialIsRememberedAsBlocked() {
        val webView = screen.webViewController.webView!!
        val page = android.net.Uri.parse(shadowOf(webView).lastLoadedUrl)
        // The request comes from the page's own origin and asks for video capture.
        val request = PageRequest("${page.scheme}://${page.encodedAuthority}", arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        shadowOf(webView).webChromeClient!!.onPermissionRequest(request)
        // Video capture turns into a runtime CAMERA request from the activity.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Denying at the system prompt denies the page's request as well.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(request.denied)
        // A later query reports camera as deniedBlocked rather than promptable, so the denial is
        // kept.
        page("""{"v":1,"type":"queryPermissionStatus","id":"q-1","capabilities":["camera"]}""")
        assertTrue(lastScript(), lastScript().contains("\\\"camera\\\":\\\"deniedBlocked\\\""))
    }

    @Test
    fun requestsFromOtherOriginsOrForOtherResourcesAreDenied() {
        val webView = screen.webViewController.webView!!
        val page = android.net.Uri.parse(shadowOf(webView).lastLoadedUrl)
        // A request from a different origin is denied, even though audio capture is otherwise
        // handled.
        val elsewhere = PageRequest("https://elsewhere.example", arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        shadowOf(webView).webChromeClient!!.onPermissionRequest(elsewhere)
        assertTrue(elsewhere.denied)
        // MIDI sysex from the page's own origin is denied too.
        val midi = PageRequest("${page.scheme}://${page.encodedAuthority}", arrayOf(PermissionRequest.RESOURCE_MIDI_SYSEX))
        shadowOf(webView).webChromeClient!!.onPermissionRequest(midi)
        assertTrue(midi.denied)
        // With RECORD_AUDIO already held, the audio request is granted with exactly that one
        // resource.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val microphone = PageRequest("${page.scheme}://${page.encodedAuthority}", arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        shadowOf(webView).webChromeClient!!.onPermissionRequest(microphone)
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), microphone.granted)
    }

    @Test
    fun openPermissionSettingsOpensTheAppDetailsAndTheSessionGoesOn() {
        page("""{"v":1,"type":"openPermissionSettings"}""")
        // The app details settings screen is started, and the session screen stays open.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun afterTheRevealBackGoesToThePageAndTheThirdQuickPressExits() {
        // loaded marks the reveal; from then on, back presses go to the page first.
        page("""{"v":1,"type":"loaded"}""")
        screen.onBackPressedDispatcher.onBackPressed()
        // The first press after the reveal reaches the page as a backPressed script.
        assertTrue(lastScript().contains("backPressed"))
        screen.onBackPressedDispatcher.onBackPressed()
        // The second press still produces no result.
        assertTrue(results.isEmpty())
        screen.onBackPressedDispatcher.onBackPressed()
        screen.onBackPressedDispatcher.onBackPressed()
        // The third quick press ends the session, and the fourth adds no second result: exactly
        // one UserExited.
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf<Result>(Result.UserExited), results)
    }

    @Test
    fun beforeTheRevealOneBackPressExits() {
        // With no loaded message yet, a single press exits at once.
        screen.onBackPressedDispatcher.onBackPressed()
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf<Result>(Result.UserExited), results)
    }

    @Test
    fun immersiveStageLightsTheStatusBarIconsWhileActive() {
        val bars = WindowInsetsControllerCompat(screen.window, screen.window.decorView)
        // Outside an immersive stage, the light-status-bar flag is set, meaning dark icons.
        assertTrue(bars.isAppearanceLightStatusBars)
        // An active stage clears the flag so the icons turn light, and an inactive stage restores
        // it.
        page("""{"v":1,"type":"immersiveStage","active":true}""")
        assertFalse(bars.isAppearanceLightStatusBars)
        page("""{"v":1,"type":"immersiveStage","active":false}""")
        assertTrue(bars.isAppearanceLightStatusBars)
    }

    @Test
    fun pageErrorCodesMapToResults() {
        // An error message with code screenedOut ends the session as ScreenedOut.
        page("""{"v":1,"type":"error","code":"screenedOut"}""")
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf<Result>(Result.ScreenedOut), results)
    }

    @Test
    fun theLoadTimeoutBeforeTheRevealFailsWithNetworkIssue() {
        // Advancing 11 seconds with no loaded message trips the load timeout, so that timeout is
        // at most 11 seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        idleUntil { results.isNotEmpty() }
        // A timeout before the reveal is reported as NetworkIssue.
        assertEquals(listOf<Result>(Result.Failed(FailureReason.NetworkIssue)), results)
    }

    @Test
    fun insetsAndDeviceSettingsReachThePageAndAreReappliedAfterEachLoad() {
        val webView = screen.webViewController.webView!!
        val root = webView.parent as android.view.View
        // System-bar insets of 24 at the top and 16 at the bottom are dispatched to the web view's
        // parent.
        val insets = androidx.core.view.WindowInsetsCompat.Builder()
            .setInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars(), androidx.core.graphics.Insets.of(0, 24, 0, 16))
            .build()
        androidx.core.view.ViewCompat.dispatchApplyWindowInsets(root, insets)
        // The top inset reaches the page as a CSS custom property in px.
        assertTrue(lastScript(), lastScript().contains("--dalsano-safe-area-inset-top', '24px'"))
        val client = shadowOf(webView).webViewClient
        // Calling onPageFinished by hand stands for a page load completing.
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        // deviceSettings gives appearance as the enum name, not the lowercase value, along with
        // the locale list.
        assertTrue(lastScript(), lastScript().contains("window.dalsano.deviceSettings={'appearance':'LIGHT','locales':['en-US']}"))
        webView.evaluateJavascript("window.location.reload()", null)
        // After a reload, the next onPageFinished writes deviceSettings again, since the new page
        // starts without it.
        client.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertTrue(lastScript().contains("deviceSettings"))
    }
}
