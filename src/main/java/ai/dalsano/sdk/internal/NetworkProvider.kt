/*
 * Takes a fresh snapshot from NetworkStatusSource on every call and keeps only its network type,
 * dropping the availability flag.
 */
package ai.dalsano.sdk.internal

/**
 * Reads the kind of the active network for each recorded report.
 */
internal class NetworkProvider(
    private val source: NetworkStatusSource,
) : () -> NetworkType {
    override fun invoke(): NetworkType = source.currentStatus().network
}

/**
 * Called when the device goes from offline to online.
 */
internal typealias ReconnectCallback = () -> Unit

/**
 * Called when the connectivity of the device changes.
 */
internal typealias NetworkChangeListener = () -> Unit
