package ai.dalsano.sdk.internal

/**
 * Pairs network info with the connected flag NetworkMonitor compares.
 */
internal data class NetworkSnapshot(
  val network: NetworkInfo,
  val connected: Boolean,
)

internal typealias ConnectionState = NetworkSnapshot
