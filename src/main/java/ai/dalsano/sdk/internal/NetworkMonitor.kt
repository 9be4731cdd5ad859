package ai.dalsano.sdk.internal

import android.content.Context

/**
 * Observes offline→online edges reported by the connectivity monitor.
 */
internal class NetworkMonitor(
  context: Context,
) {
  private val platform = ConnectivityMonitor(context)
  private var onReconnect: ReconnectCallback? = null

  /** The uploader's name for the subscribed callback; it clears it on release. */
  internal var listener: ReconnectCallback? by ::onReconnect
  private var lastConnected: Boolean = false

  /**
   * Subscribe to offline→online transitions.
   */
  fun subscribe(onReconnect: ReconnectCallback) {
    synchronized(this) {
      this.onReconnect = onReconnect
      // Seeded with the current state so subscribing while online does not count as a reconnect.
      lastConnected = platform.currentConnectionState().connected
    }
    platform.startMonitoring(onChanged = ::networkChanged)
  }

  /**
   * Stops the connectivity callbacks that [subscribe] started.
   */
  fun unregister() {
    platform.stopMonitoring()
  }

  private fun networkChanged() {
    val connectCb =
      synchronized(this) {
        val snapshot = platform.currentConnectionState()
        val wasOffline = !lastConnected
        // Updated on every change, so one reconnect fires once until the network is lost again.
        lastConnected = snapshot.connected
        if (wasOffline && snapshot.connected) {
          onReconnect
        } else {
          null
        }
      }
    // Called outside the lock so the callback can reenter this monitor.
    connectCb?.invoke()
  }
}
