/*
 * Immutable pair of network type and connection presence.
 */
package ai.dalsano.sdk.internal

internal data class NetworkSnapshot(
  val network: NetworkType,
  val connected: Boolean,
)
