package ai.dalsano.sdk.internal

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Network callback that notifies [onChanged] when a network becomes available,
 * is lost or changes capabilities.
 * Each availability, loss or capability change calls the listener with no details, so it must
 * query the current status itself.
 */
internal class NetworkChangeCallback(
    private val onChanged: () -> Unit,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        // None of the three events passes network details, so the listener has to read the current
        // state itself.
        onChanged()
    }

    override fun onLost(network: Network) {
        onChanged()
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        onChanged()
    }
}
