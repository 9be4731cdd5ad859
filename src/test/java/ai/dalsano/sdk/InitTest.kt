/*
 * Checks init's handshake outcomes and the identity the SDK keeps. The handshake runs in the
 * background, so each test calls awaitHandshakeForTesting before reading the state. A failed
 * handshake is checked through the handshake_failed report it queues. That report is read from a
 * ReportStore opened with the scope KeyFingerprint derives from the reports URL and the key.
 * HandshakeTransport is also called directly to see each verdict type. identify's validation rules
 * are exercised too, and resetForTesting separates two inits within one test.
 */
package ai.dalsano.sdk

import ai.dalsano.sdk.internal.InvalidApiKeyVerdict
import ai.dalsano.sdk.internal.NetworkErrorVerdict
import ai.dalsano.sdk.internal.BundleIdNotRegisteredVerdict
import ai.dalsano.sdk.internal.HandshakeAccepted
import ai.dalsano.sdk.internal.HandshakeState
import ai.dalsano.sdk.internal.HandshakeTransport
import ai.dalsano.sdk.internal.KeyFingerprint
import ai.dalsano.sdk.internal.ReportStore
import ai.dalsano.sdk.internal.ReportingLogger
import ai.dalsano.sdk.internal.DeviceFactsCollector
import ai.dalsano.stub.StudyApiStub
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @get:Rule
    val standIn = StandIn()
    private val stub: StudyApiStub
        get() = standIn.stub
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun knownKeyIsValidatedAndKeepsTheSourceId() {
        Dalsano.init(app, "key-live-1")
        // Without this wait, the state could still be Handshaking.
        Dalsano.awaitHandshakeForTesting()
        assertEquals(HandshakeState.Validated, Dalsano.getHandshakeStateForTesting())
        // src-42 is the source id the stub returns for key-live-1, as the transport test also
        // shows.
        assertEquals("src-42", Dalsano.getConfigForTesting()?.sourceId)
    }

    @Test
    fun installIdSurvivesARestartOfTheSdk() {
        Dalsano.init(app, "key-live-1")
        val first = Dalsano.getConfigForTesting()!!.installId
        // The reset drops the in-memory config, so the install id seen after the second init must
        // come from storage and not be generated anew.
        Dalsano.resetForTesting()
        Dalsano.init(app, "key-live-1")
        assertEquals(first, Dalsano.getConfigForTesting()!!.installId)
        // Reading SharedPreferences directly pins the file name and the key, so renaming either
        // one breaks this assertion.
        assertEquals(first, app.getSharedPreferences("ai.dalsano.sdk.identity", 0).getString("installId", null))
    }

    /** The reason of the HandshakeFailed report that init queued for [apiKey]. */
    private fun handshakeFailure(apiKey: String): String {
        // Reporting runs in the background, so the queue is read only after
        // awaitReportingForTesting returns.
        Dalsano.awaitReportingForTesting()
        // The store is opened with the scope computed from the stub's reports URL on its current
        // port and this key, matching the queue init wrote to.
        val scope = KeyFingerprint.fingerprint(URL("http://127.0.0.1:${stub.port()}/api/v1/reports"), apiKey)
        val queued = ReportStore(app, scope, ReportingLogger()).peekReports(10).map { JSONObject(it.json) }
        // single fails the test if there is no handshake_failed report, or more than one.
        return queued.single { it.getString("event_name") == "handshake_failed" }.getString("reason")
    }

    @Test
    fun anUnknownKeyAndAnUnregisteredBundleEndInvalidWithTheirOwnReason() {
        Dalsano.init(app, "key-nobody-knows")
        Dalsano.awaitHandshakeForTesting()
        assertEquals(HandshakeState.Invalid, Dalsano.getHandshakeStateForTesting())
        assertEquals("invalid_api_key", handshakeFailure("key-nobody-knows"))
        assertEquals(FetchResult.Failed(FailureReason.IntegrationError), fetch(listOf("study-a")))
        // The reset lets the second key's handshake and report be observed apart from the first.
        Dalsano.resetForTesting()

        Dalsano.init(app, "key-other-app")
        Dalsano.awaitHandshakeForTesting()
        assertEquals(HandshakeState.Invalid, Dalsano.getHandshakeStateForTesting())
        // An unregistered bundle also ends Invalid, but with its own reason string.
        assertEquals("bundle_id_not_registered", handshakeFailure("key-other-app"))
    }

    @Test
    fun transportTellsAnUnknownKeyFromAnUnregisteredBundleAndANetworkFailure() {
        // Facts are built directly for install-1 with both optional values null, so the transport
        // is tested without init.
        val facts = DeviceFactsCollector.collectFacts(app, "install-1", null, null)
        val transport = HandshakeTransport()
        // An accepted verdict carries the source id; each failure verdict is compared with its
        // shared INSTANCE.
        assertEquals("src-42", (transport.handshake("key-live-1", facts) as HandshakeAccepted).sourceId)
        assertEquals(InvalidApiKeyVerdict.INSTANCE, transport.handshake("key-nobody-knows", facts))
        assertEquals(BundleIdNotRegisteredVerdict.INSTANCE, transport.handshake("key-other-app", facts))
        // Once the stub is stopped, the same valid key yields the network-error verdict, so a
        // connection failure stays distinct from key problems.
        stub.stop()
        assertEquals(NetworkErrorVerdict.INSTANCE, transport.handshake("key-live-1", facts))
    }

    @Test
    fun withTheStandInDownTheGateGivesNetworkIssue() {
        // The stub is stopped before init, so the handshake cannot complete.
        stub.stop()
        Dalsano.init(app, "key-live-1")
        Dalsano.identify("user-1")
        // While the handshake has not finished, fetch reports NetworkIssue rather than
        // IntegrationError, even with a user identified.
        assertEquals(FetchResult.Failed(FailureReason.NetworkIssue), fetch(listOf("study-a")))
        assertEquals(HandshakeState.Handshaking, Dalsano.getHandshakeStateForTesting())
    }

    @Test
    fun identifyKeepsAValidIdAndClearsOnBlankOrOverlong() {
        // identify before init is ignored: no config exists afterwards.
        Dalsano.identify("before-init")
        assertNull(Dalsano.getConfigForTesting())
        Dalsano.init(app, "key-live-1")
        Dalsano.identify("user-1")
        assertEquals("user-1", Dalsano.getConfigForTesting()?.userId)
        // A tab and a no-break space count as blank, so the earlier id is cleared.
        Dalsano.identify(" \t\u00A0")
        assertNull(Dalsano.getConfigForTesting()?.userId)
        // é takes two bytes in UTF-8, so 64 of them are exactly 128 bytes in only 64 chars. The
        // limit therefore counts bytes, not chars.
        val exactly128Bytes = "é".repeat(64)
        Dalsano.identify(exactly128Bytes)
        assertEquals(exactly128Bytes, Dalsano.getConfigForTesting()?.userId)
        // One more ASCII byte makes 129 bytes, which clears the id instead of keeping the previous
        // one.
        Dalsano.identify(exactly128Bytes + "x")
        assertNull(Dalsano.getConfigForTesting()?.userId)
        // None of these identify calls sends the handshake state back to Uninitialized.
        assertTrue(Dalsano.getHandshakeStateForTesting() != HandshakeState.Uninitialized)
    }
}
