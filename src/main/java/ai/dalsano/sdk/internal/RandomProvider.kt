/*
 * Exposes Kotlin's shared default Random instance as a property.
 */
package ai.dalsano.sdk.internal

import kotlin.random.Random

class RandomProvider {
    val random: Random.Default = Random.Default
}
