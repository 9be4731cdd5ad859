package ai.dalsano.sdk.internal

/**
 * Reads the kind of the active network for each recorded report.
 */
internal class NetworkProvider(
    private val source: NetworkStatusSource,
) : () -> NetworkInfo {
    override fun invoke(): NetworkInfo = source.currentStatus().network
}

/**
 * Called when the device goes from offline to online.
 */
internal typealias ReconnectCallback = () -> Unit

/**
 * NetworkStatusSource's names for a connection state, a network kind and a change listener.
 */
internal typealias NetworkStatus = NetworkSnapshot
internal typealias NetworkType = NetworkInfo
internal typealias NetworkChangeListener = () -> Unit
