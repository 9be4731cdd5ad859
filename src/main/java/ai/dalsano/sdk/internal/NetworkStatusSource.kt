/*
 * Reads the device's connectivity from ConnectivityManager and can watch it for changes.
 * currentStatus sorts the active network into a NetworkSnapshot of type and availability.
 * startMonitoring and stopMonitoring register and unregister one default-network callback; it is
 * held in a field, so a second start is ignored and a stop without a start does nothing.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal class NetworkStatusSource(context: Context) {
    /**
     * Taken from the application context, so this object holds no Activity.
     */
    private val connectivityManager = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var callback: NetworkChangeCallback? = null

    fun currentStatus(): NetworkSnapshot {
        // No active network counts as offline. A network with no capabilities is unknown and
        // unavailable.
        val network = connectivityManager.activeNetwork ?: return NetworkSnapshot(NetworkType.OFFLINE, false)
        val capabilities = connectivityManager.getNetworkCapabilities(network)
            ?: return NetworkSnapshot(NetworkType.UNKNOWN, false)
        // Also needs validation, so a network that has not passed the connectivity check reports
        // offline.
        val available = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        if (!available) return NetworkSnapshot(NetworkType.OFFLINE, false)

        // Wi-Fi wins when both transports are present.
        val type = when {
            // Example: a validated network with both Wi-Fi and cellular transports reports WIFI
            // with available true.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            else -> NetworkType.UNKNOWN
        }
        return NetworkSnapshot(type, true)
    }

    fun startMonitoring(onChanged: NetworkChangeListener) {
        // Repeated starts are ignored, and the first listener stays until stopMonitoring.
        if (callback != null) return
        val listener = NetworkChangeCallback(onChanged)
        // The field is set only after this registration, and the null check above comes first, so
        // at most one callback is registered through this object at a time.
        connectivityManager.registerDefaultNetworkCallback(listener)
        callback = listener
    }

    fun stopMonitoring() {
        val listener = callback ?: return
        // Cleared before unregistering so monitoring can be started again.
        callback = null
        connectivityManager.unregisterNetworkCallback(listener)
    }
}
