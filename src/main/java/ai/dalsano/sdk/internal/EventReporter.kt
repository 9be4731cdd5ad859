/*
 * Declares an event reporter's dependencies; by default the clock is ClockSource and event IDs are
 * random UUID strings.
 */
package ai.dalsano.sdk.internal

import java.util.UUID

internal class EventReporter(
    sequenceStore: IdentityHolder,
    queue: ReportQueue,
    networkProvider: NetworkProvider,
    configIdProvider: () -> String,
    logSink: ReportingLogger,
    clock: ClockSource = ClockSource,
    eventIdProvider: () -> String = { UUID.randomUUID().toString() },
)
