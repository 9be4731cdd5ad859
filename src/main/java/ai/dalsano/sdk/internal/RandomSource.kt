package ai.dalsano.sdk.internal

import kotlin.random.Random

/** Holds the random source used by the SDK. */
internal class RandomSource {
    /**
     * Always the shared Random.Default, so every instance draws one sequence.
     */
    val random: Random = Random.Default
}
