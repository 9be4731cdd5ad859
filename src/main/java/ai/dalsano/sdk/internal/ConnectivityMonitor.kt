package ai.dalsano.sdk.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Wraps ConnectivityManager to deliver one-shot and continuous connection
 * state notifications.
 */
internal class ConnectivityMonitor(context: Context) {

    /**
     * The application context avoids holding an Activity for the monitor's lifetime.
     */
    private val connectivityManager = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private var networkCallback: NetworkChangeCallback? = null

    fun currentConnectionState(): NetworkSnapshot {
        // No active network counts as offline. A network with no capabilities is unknown and
        // unavailable.
        val activeNetwork = connectivityManager.activeNetwork ?: return NetworkSnapshot(NetworkType.OFFLINE, false)
        // An active network with no capabilities reports UNKNOWN, not OFFLINE.
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            ?: return NetworkSnapshot(NetworkType.UNKNOWN, false)

        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        // A connected but unvalidated network, such as one behind a captive portal, counts as
        // offline.
        // Also needs validation, so a network that has not passed the connectivity check reports
        // offline.
        if (!hasInternet || !validated) {
            return NetworkSnapshot(NetworkType.OFFLINE, false)
        }

        // Wi-Fi wins when both Wi-Fi and cellular transports are present.
        val networkInfo = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            else -> NetworkType.UNKNOWN
        }
        return NetworkSnapshot(networkInfo, true)
    }

    fun startMonitoring(onChanged: () -> Unit) {
        // Only one callback is registered, so a second call keeps the first onChanged.
        // Repeated starts are ignored, and the first listener stays until stopMonitoring.
        if (networkCallback != null) return
        val callback = NetworkChangeCallback(onChanged)
        connectivityManager.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    fun stopMonitoring() {
        val callback = networkCallback ?: return
        // Cleared before unregistering so the monitor can start again even if unregister throws.
        // Cleared before unregistering so monitoring can be started again.
        networkCallback = null
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
