package ai.dalsano.sdk.internal

/** Holds the backing sequence store; the companion carries a process-wide lock object. */
@Internal
internal class GuardedValue(val backing: ReportingSequenceStore) {

    companion object {
        /**
         * Lives in the companion, so every instance shares this one lock.
         */
        val lock = Any()
    }
}
