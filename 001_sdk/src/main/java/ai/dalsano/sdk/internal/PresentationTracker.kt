package ai.dalsano.sdk.internal

import java.util.concurrent.atomic.AtomicBoolean

internal class PresentationTracker(
  val presentationId: String,
  val studyId: String,
  val startedAt: Long,
) {
  /**
   * Atomic flags allow one-shot compareAndSet; volatile fields are visible across threads.
   */
  val claimed: AtomicBoolean = AtomicBoolean(false)
  val closed: AtomicBoolean = AtomicBoolean(false)
  @Volatile var cancelled: Boolean = false
  @Volatile var outcome: InternalCode? = null

  /** Dalsano's names for the fields above. */
  val startedAtNanos: Long
    get() = startedAt
  val resolved: AtomicBoolean
    get() = claimed
  val revealed: AtomicBoolean
    get() = closed
  var presentCalled: Boolean by ::cancelled
  var lastInternalCode: InternalCode? by ::outcome
}
