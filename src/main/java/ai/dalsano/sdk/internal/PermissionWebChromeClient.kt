/*
 * Decides web-content requests for camera and microphone. A request passes only if it comes from
 * the current WebView before teardown, from the pinned origin, and names only video or audio
 * capture, which map to CAMERA and RECORD_AUDIO. When those permissions are already held, the
 * request is granted at once. Otherwise the activity's launcher runs and resolvePermissions
 * rechecks them when the result arrives. pendingRequest allows one request in flight.
 */
package ai.dalsano.sdk.internal

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Bridges Android runtime permissions to PermissionRequest in the WebView.
 */
internal class PermissionWebChromeClient(
  private val state: WebViewController,
  private val activity: DalsanoActivity,
  private val webView: WebView,
) : WebChromeClient() {
  /**
   * Returning true marks every console message as handled.
   */
  override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = true

  private var pendingRequest: PermissionRequest? = null

  override fun onPermissionRequest(request: PermissionRequest?) {
    if (request == null) return
    // Requests from a replaced WebView or after the screen teardown are dropped without grant or deny.
    if (state.webView !== webView) return
    if (state.isTornDown) return

    val originScheme = request.origin?.scheme?.lowercase(Locale.ROOT)
    val originHost = request.origin?.host
    val originPort = request.origin?.port ?: -1
    val normPort = WebViewController.normalizePort(originScheme, originPort)
    if (!WebViewController.isSameOrigin(state, originScheme, originHost, normPort)) {
      request.deny()
      return
    }

    val resources = request.resources
    val unique = resources.distinct()
    val requestedPermissions =
      unique.mapNotNull { resource ->
        when (resource) {
          PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
          PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
          else -> null
        }
      }
    // Any other resource makes the request unsupported. For example, video plus MIDI sysex maps 1
    // of 2 and is denied, and an empty list is denied too.
    val allSupported = unique.isNotEmpty() && requestedPermissions.size == unique.size

    val reqOrigin = request.origin
    val reqScheme = reqOrigin.scheme?.lowercase(Locale.ROOT)
    val reqPort = WebViewController.normalizePort(reqScheme, reqOrigin.port)
    if (reqScheme != state.scheme ||
      reqOrigin.host != state.host ||
      reqPort != state.port ||
      !allSupported
    ) {
      request.deny()
      return
    }

    // A second request arriving while one awaits its result is denied rather than queued.
    if (pendingRequest != null) {
      request.deny()
      return
    }
    val missing = requestedPermissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
    val prompt = activity as? DalsanoActivity
    if (prompt == null) {
      if (missing.isEmpty()) {
        request.grant(unique.toTypedArray())
      } else {
        request.deny()
      }
      return
    }
    pendingRequest = request
    val needed = missing.toTypedArray()
    val onResult: (Boolean) -> Unit = { granted ->
      resolvePermissions(request, state, requestedPermissions, unique, granted)
    }
    // When every permission is already held, the request resolves at once with no prompt.
    if (needed.isEmpty()) {
      onResult(true)
      return
    }
    // Only one runtime permission prompt may be outstanding at a time.
    if (prompt.permissionCallback != null) {
      // Resolving as not granted denies the request and clears pendingRequest, which was set just
      // above.
      onResult(false)
      return
    }
    prompt.permissionCallback = onResult
    prompt.pendingPermissions = needed.copyOf()
    prompt.permissionLauncher.launch(needed)
  }

  override fun onPermissionRequestCanceled(request: PermissionRequest?) {
    if (pendingRequest === request) {
      pendingRequest = null
    }
  }

  private fun resolvePermissions(
    request: PermissionRequest,
    state: WebViewController,
    requestedPermissions: List<String>,
    unique: List<String>,
    granted: Boolean,
  ) {
    // A result for a cancelled or superseded request is dropped, as is one arriving after the
    // WebView was replaced or torn down.
    if (pendingRequest !== request) return
    pendingRequest = null
    if (state.webView !== webView) return
    if (state.isTornDown) return
    if (granted) {
      // Besides the launcher result, each mapped permission is checked again, and any one still
      // missing denies the whole request.
      val allGranted = requestedPermissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
      if (allGranted) {
        request.grant(unique.toTypedArray())
      } else {
        request.deny()
      }
    } else {
      request.deny()
    }
  }
}
