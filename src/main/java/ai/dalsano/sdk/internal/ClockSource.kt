/*
 * Returns the current instant from the system clock on each call, as a plain function value.
 */
package ai.dalsano.sdk.internal

import java.time.Instant

/**
 * Wall clock that stamps each recorded report.
 */
internal object ClockSource : () -> Instant {
    override fun invoke(): Instant = Instant.now()
}
