package ai.dalsano.sdk.internal

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Each availability, loss or capability change calls the listener with no details, so it must
 * query the current status itself.
 */
class NetworkChangeCallback(
    private val listener: NetworkChangeListener,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = listener.invoke()

    override fun onLost(network: Network) = listener.invoke()

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) = listener.invoke()
}
