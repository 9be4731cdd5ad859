/*
 * Runs the example screen end to end under Robolectric. It points the SDK at the API host given by
 * the example.host system property, starts the host activity, and then builds the SDK's screen
 * from the next launch intent the host made. It hands that screen one completed bridge message,
 * waits until the host's result is set, and checks that statuses were filled too.
 */
package ai.dalsano.example

import ai.dalsano.sdk.idleUntil
import ai.dalsano.sdk.internal.DalsanoActivity
import ai.dalsano.sdk.nextLaunch
import ai.dalsano.sdk.sendPageMessage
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
        // Fails at once with a usage message when the property is absent.
        val apiHost = checkNotNull(System.getProperty("example.host")) { "set -Dexample.host=host:port" }
        ShadowSystemProperties.override("debug.dalsano.host", apiHost)
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        val screen = Robolectric.buildActivity(DalsanoActivity::class.java, nextLaunch(host)).setup().get()
        val webView = checkNotNull(screen.webViewController.webView)
        println("[example] study page loaded: ${shadowOf(webView).lastLoadedUrl}")

        sendPageMessage(screen, webView, """{"v":1,"type":"completed","reviewGate":"Required"}""")
        idleUntil { host.result != null }
        assertNotNull(host.statuses)
    }
}
