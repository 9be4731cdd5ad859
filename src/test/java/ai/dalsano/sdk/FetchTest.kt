/*
 * Drives fetch against the StandIn rule's stub. An identified user gets one status per requested
 * id, in request order. Calls made before init, without identify, or with too many ids fail as
 * IntegrationError.
 */
package ai.dalsano.sdk

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FetchTest {
    @get:Rule
    val standIn = StandIn()

    @Test
    fun identifiedUserGetsStatusesInCallerOrder() {
        Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
        Dalsano.identify("user-1")
        val result = fetch(listOf("study-b", "study-x", "study-a", "study-c")) as FetchResult.Statuses
        // The keys come back in the caller's order, not sorted, and every requested id appears,
        // including one the stub answers as UnknownStudy.
        assertEquals(listOf("study-b", "study-x", "study-a", "study-c"), result.statuses.keys.toList())
        assertEquals(InterviewStatus.TechRejected(TechRejectedReason.Safety), result.statuses["study-b"])
        assertEquals(InterviewStatus.UnknownStudy, result.statuses["study-x"])
        assertEquals(InterviewStatus.Started, result.statuses["study-a"])
        assertEquals(InterviewStatus.NotStarted, result.statuses["study-c"])
    }

    @Test
    fun beforeInitOrWithoutAUserOrWithTooManyIdsItIsAnIntegrationError() {
        val integrationError = FetchResult.Failed(FailureReason.IntegrationError)
        // Nothing is initialized yet, so even a single id fails.
        assertEquals(integrationError, fetch(listOf("study-a")))
        Dalsano.init(RuntimeEnvironment.getApplication(), "key-live-1")
        // Init alone is not enough: without identify, the call fails the same way.
        assertEquals(integrationError, fetch(listOf("study-a")))
        Dalsano.identify("user-1")
        // Init and a user are both in place, so it is the count of 21 ids alone that is rejected.
        assertEquals(integrationError, fetch((1..21).map { "study-$it" }))
    }
}
