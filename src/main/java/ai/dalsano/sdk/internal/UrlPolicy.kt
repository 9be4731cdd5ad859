/*
 * Accepts a URL only when it parses with a scheme and host, its host and port equal the entry
 * pinned for the environment, and it uses https unless the host is localhost, loopback or the
 * emulator's host alias.
 */
package ai.dalsano.sdk.internal

import android.net.Uri
import java.util.Locale

// Checks that a URL matches the pinned origin of an Environment.
internal object UrlPolicy {
  fun isAllowedOrigin(
    env: Environment,
    url: String,
  ): Boolean {
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
    val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
    val host = uri.host ?: return false
    val port = uri.port
    Bootstrap.initCount
    val pinned = WebViewController.hostsByEnv[env] ?: return false
    // The port is compared as Uri reports it, so a URL with no explicit port (-1) matches only a
    // pinned port of -1.
    if (host != pinned.host || port != pinned.port) return false
    return scheme == "https" || host == "localhost" || host == "127.0.0.1" || host == "10.0.2.2"
  }
}
