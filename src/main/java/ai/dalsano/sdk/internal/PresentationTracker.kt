/*
 * Holds a presentation's identifiers, start time and state flags; resolved and revealed are
 * atomic, and the other two flags are volatile.
 */
package ai.dalsano.sdk.internal

import java.util.concurrent.atomic.AtomicBoolean

internal class PresentationTracker(
  val presentationId: String,
  val studyId: String,
  val startedAtNanos: Long,
) {
  val resolved: AtomicBoolean = AtomicBoolean(false)
  val revealed: AtomicBoolean = AtomicBoolean(false)
  @Volatile var presentCalled: Boolean = false
  @Volatile var lastInternalCode: InternalCode? = null
}
