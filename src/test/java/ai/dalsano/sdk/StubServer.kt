package ai.dalsano.sdk

import ai.dalsano.sdk.internal.DalsanoActivity
import ai.dalsano.stub.StudyApiStub
import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.nio.file.Paths
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

/** Starts the study API stand-in and points the SDK's host setting at it. */
internal fun startStub(): StudyApiStub {
    // Port 0 lets the system choose a free port, and the data path is resolved against the working
    // directory of the test run.
    val stub = StudyApiStub.start(0, Paths.get("stubs/study-api.json"))
    pointSdkAt(stub)
    return stub
}

internal fun pointSdkAt(stub: StudyApiStub) {
    ShadowSystemProperties.override("debug.dalsano.host", "127.0.0.1:${stub.port()}")
}

/** Runs the main looper until [done] holds, as the host app's main thread would. */
internal fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < deadline) {
            "timed out; handshake ${Dalsano.getHandshakeStateForTesting()}, presenting ${Dalsano.isPresentingForTesting()}"
        }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Fetches statuses through the public call and waits for the one reply on the main thread. */
internal fun fetch(studyIds: List<String>): FetchResult {
    var result: FetchResult? = null
    var calls = 0
    Dalsano.fetchInterviewStatuses(studyIds) { calls++; result = it }
    idleUntil { result != null }
    // Fails if the callback ran more than once before the loop stopped; a call that arrives later
    // is not seen.
    check(calls == 1)
    return result!!
}

/** The next activity the host app was asked to start, once the SDK has started one. */
internal fun nextLaunch(host: Activity): Intent {
    idleUntil { shadowOf(host).peekNextStartedActivity() != null }
    // peek leaves the intent queued, but reading nextStartedActivity removes it, so a later call
    // waits for a new launch.
    return shadowOf(host).nextStartedActivity
}

/** Runs the stand-in around each test and resets the SDK after it. */
class StandIn : ExternalResource() {
    lateinit var stub: StudyApiStub

    override fun before() {
        stub = startStub()
    }

    override fun after() {
        Dalsano.resetForTesting()
        stub.stop()
    }
}

/** Initialises the SDK with a key the stand-in knows, identifies user-1 and waits for the handshake. */
internal fun initAndIdentify() {
    Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
    Dalsano.identify("user-1")
    Dalsano.awaitHandshakeForTesting()
}

/** Presents study-a from [host], then starts the screen from the intent the SDK launched, as Android would. */
internal fun presentAndOpen(
    host: Activity,
    params: Map<String, String> = emptyMap(),
    onResult: (Result) -> Unit,
): DalsanoActivity {
    Dalsano.present(host, "study-a", params, onResult)
    return Robolectric.buildActivity(DalsanoActivity::class.java, nextLaunch(host)).setup().get()
}
