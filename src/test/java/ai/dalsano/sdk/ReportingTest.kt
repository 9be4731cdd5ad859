/*
 * Follows reports from the SDK's queue to the stub's reports endpoint. The tests drive uploads
 * through app backgrounding, where appGoesToBackground runs one activity through stop, and through
 * connectivity callbacks fired by hand. Lower-level pieces are also tested on their own:
 * AppForegroundTracker across a restart, ReportUploader splitting off a rejected report from a
 * batch, and ReportStore setting aside a corrupt queue file. stub is writable so a test can
 * restart the stub on the same port.
 */
package ai.dalsano.sdk

import ai.dalsano.sdk.internal.AppForegroundTracker
import ai.dalsano.sdk.internal.EventReport
import ai.dalsano.sdk.internal.HttpPoster
import ai.dalsano.sdk.internal.KeyFingerprint
import ai.dalsano.sdk.internal.Permanent
import ai.dalsano.sdk.internal.ReportStore
import ai.dalsano.sdk.internal.ReportUploader
import ai.dalsano.sdk.internal.ReportingLogger
import ai.dalsano.stub.StudyApiStub
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.net.URL
import java.nio.file.Paths
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    @get:Rule
    val standIn = StandIn()
    /**
     * The setter replaces the rule's stub, so later reads go to the restarted one.
     */
    private var stub: StudyApiStub
        get() = standIn.stub
        set(value) { standIn.stub = value }
    private val app get() = RuntimeEnvironment.getApplication()

    /** The host app goes to the background: one activity starts and stops. */
    private fun appGoesToBackground() {
        idleUntil { true }
        // The activity is resumed, then paused and stopped, with no other activity visible.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
    }

    private fun namesReceived(): List<String> = stub.reports().map { it["event_name"] as String }

    @Test
    fun eventsReachTheReportsEndpointInSequenceOrder() {
        Dalsano.init(app, "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        Dalsano.identify("user-1")
        fetch(listOf("study-a"))
        Dalsano.awaitReportingForTesting()
        appGoesToBackground()
        // Five reports are expected: init, handshake, identify, the fetch call and the fetch
        // result.
        idleUntil { stub.reports().size >= 5 }
        assertEquals(
            listOf("sdk_initialized", "handshake_succeeded", "identified", "fetch_called", "fetch_resolved"),
            namesReceived(),
        )
        val reports = stub.reports()
        // Sequence numbers start at 1 and rise by one per event across all event kinds, following
        // queue order.
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), reports.map { it["sequence_number"] })
        val resolved = reports.last()
        assertEquals("android", resolved["platform"])
        // The last report carries the shared dimensions: platform, install id, user id and
        // network, alongside its own outcome.
        assertEquals(Dalsano.getConfigForTesting()!!.installId, resolved["install_id"])
        assertEquals("user-1", resolved["source_user_id"])
        assertEquals("succeeded", resolved["outcome"])
        assertTrue(resolved.containsKey("network") && resolved.containsKey("config_id"))
    }

    @Test
    fun eventsQueuedWhileTheStandInIsDownAreDeliveredWhenItIsBack() {
        Dalsano.init(app, "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        // The two startup reports are delivered before the stub goes down, so only later events
        // are in question.
        Dalsano.awaitReportingForTesting()
        idleUntil { stub.reports().size >= 2 }
        val port = stub.port()
        stub.stop()
        // identify runs while the stub is stopped, so the identified report can only be queued.
        Dalsano.identify("user-1")
        Dalsano.awaitReportingForTesting()
        appGoesToBackground()
        // This gives the background upload attempt against the stopped stub time to fail before
        // the restart.
        Thread.sleep(300)
        // The stub is restarted on the same port from the same stub file, so the endpoint the SDK
        // holds is reachable again.
        stub = StudyApiStub.start(port, Paths.get("stubs/study-api.json"))
        // No report arrives merely because the stub is back; another trigger is needed.
        assertTrue(stub.reports().isEmpty())
        appGoesToBackground()
        idleUntil { stub.reports().isNotEmpty() }
        // The next backgrounding delivers only the kept event, because the startup reports had
        // already left the queue.
        assertEquals(listOf("identified"), namesReceived())
    }

    @Test
    fun aReconnectFlushesTheQueue() {
        // The active network first gets empty capabilities, so the SDK starts offline. online is a
        // separate capability set with internet, validated and Wi-Fi.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivity.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        Dalsano.init(app, "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        Dalsano.awaitReportingForTesting()
        idleUntil { stub.reports().size >= 2 }
        Dalsano.identify("user-1")
        Dalsano.awaitReportingForTesting()
        connectivity.setNetworkCapabilities(network, online)
        // The shadow's setter is followed by calling each registered callback by hand, standing
        // for the platform's reconnect notice.
        connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(network, online) }
        idleUntil { stub.reports().size >= 3 }
        assertEquals("identified", namesReceived().last())
        // The report is delivered after the reconnect but still says offline, the network recorded
        // when identify queued it.
        assertEquals("offline", stub.reports().last()["network"])
    }

    @Test
    fun aRestartedBackgroundTrackerStillCountsTheVisibleActivity() {
        val visible = Robolectric.buildActivity(Activity::class.java).setup()
        var backgrounds = 0
        // The tracker is stopped and started again while one activity is already visible.
        val tracker = AppForegroundTracker(visible.get())
        tracker.start { backgrounds++ }
        tracker.stop()
        tracker.start { backgrounds++ }
        // A second activity starts, then the first stops, leaving one visible activity. If the
        // restart had forgotten the first, the count would go 1 then 0 on its stop, and a
        // background would be reported.
        Robolectric.buildActivity(Activity::class.java).setup()
        visible.pause().stop()
        assertEquals(0, backgrounds)
    }

    @Test
    fun aBatchWithAnInvalidReportLosesOnlyThatOne() {
        val endpoint = URL("http://127.0.0.1:${stub.port()}/api/v1/reports")
        // Builds a raw report JSON. b gets a string sequence_number, which the endpoint refuses.
        fun report(id: String, sequence: Any) = EventReport(
            id,
            JSONObject().put("event_id", id).put("event_name", "test").put("event_ts", "2026-01-01T00:00:00.000Z")
                .put("sequence_number", sequence).put("network", "wifi").put("config_id", "").toString(),
        )
        val batch = listOf(report("a", 1), report("b", "two"), report("c", 3))
        val result = ReportUploader(HttpPoster(), endpoint, "key-live-1").send(batch)
        // Only b comes back as Permanent, and it carries the 400 status.
        assertEquals(setOf("b"), (result as Permanent).eventIds)
        assertEquals(400, result.status)
        // a and c still reach the stub, in batch order.
        assertEquals(listOf("a", "c"), stub.reports().map { it["event_id"] })
    }

    @Test
    fun aCorruptQueueFileIsSetAsideAndTheQueueStartsEmpty() {
        // The scope is KeyFingerprint's value for a reports URL and the key, and it names the
        // queue directory under noBackupFilesDir.
        val scope = KeyFingerprint.fingerprint(URL("https://mobile.sdk.example/api/v1/reports"), "key-live-1")
        val dir = File(app.noBackupFilesDir, "dalsano-reporting/$scope").apply { mkdirs() }
        // The queue file is given content that is not JSON.
        File(dir, "queue.json").writeText("{not json")
        val store = ReportStore(app, scope, ReportingLogger())
        // Opening the store yields an empty queue and moves the bad content to queue.corrupt.json
        // unchanged.
        assertTrue(store.peekReports(10).isEmpty())
        assertEquals("{not json", File(dir, "queue.corrupt.json").readText())
        // After the corrupt file is set aside, new reports are accepted.
        store.addReport(EventReport("e1", """{"event_id":"e1","event_name":"n","event_ts":"t","sequence_number":1,"network":"wifi","config_id":""}"""))
        // A fresh store instance reads e1 back, so the replacement queue was written to disk.
        assertEquals(listOf("e1"), ReportStore(app, scope, ReportingLogger()).peekReports(10).map { it.eventId })
    }
}
