package ai.dalsano.sdk.internal

/**
 * Reads the kind of the active network for each recorded report.
 */
internal class NetworkProvider(
    private val monitor: ConnectivityMonitor,
) : () -> NetworkInfo {
    override fun invoke(): NetworkInfo = monitor.currentConnectionState().network
}

internal typealias NetworkStatusSource = ConnectivityMonitor

/**
 * Called when the device goes from offline to online.
 */
internal typealias ReconnectCallback = () -> Unit
