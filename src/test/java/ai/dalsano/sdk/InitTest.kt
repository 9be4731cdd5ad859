package ai.dalsano.sdk

import ai.dalsano.sdk.internal.HandshakeState
import ai.dalsano.stub.StudyApiStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitTest {
    private lateinit var stub: StudyApiStub

    @Before
    fun setUp() {
        stub = startStub()
    }

    @After
    fun tearDown() {
        Dalsano.resetForTesting()
        stub.stop()
    }

    @Test
    fun knownKeyIsValidatedAndKeepsTheSourceId() {
        Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
        Dalsano.awaitHandshakeForTesting()
        assertEquals(HandshakeState.Validated, Dalsano.getHandshakeStateForTesting())
        assertEquals("src-42", Dalsano.getConfigForTesting()?.sourceId)
    }
}
