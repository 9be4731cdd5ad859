/*
 * Checks that plugin info set through DalsanoPlugin reaches the handshake facts recorded by the
 * stub, and that no plugin entry is sent when none was set.
 */
package ai.dalsano.sdk

import ai.dalsano.sdk.plugin.DalsanoPlugin
import ai.dalsano.sdk.plugin.DalsanoPluginType
import ai.dalsano.stub.StudyApiStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    @get:Rule
    val standIn = StandIn()
    private val stub: StudyApiStub
        get() = standIn.stub

    @Test
    fun pluginInfoReachesTheHandshakeFactsAndABlankVersionKeepsThePair() {
        Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        // single also asserts that this init sent exactly one handshake.
        assertNull(stub.handshakes().single()["plugin"])
        Dalsano.resetForTesting()

        DalsanoPlugin.setPluginInfo(DalsanoPluginType.FLUTTER, "1.2.3")
        // A blank version arriving after a valid one does not overwrite the stored pair, as the
        // map asserted below shows.
        DalsanoPlugin.setPluginInfo(DalsanoPluginType.FLUTTER, "  ")
        Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        // last is used because the stub also still holds the handshake from the first init.
        assertEquals(mapOf("type" to "flutter", "version" to "1.2.3"), stub.handshakes().last()["plugin"])
    }
}
