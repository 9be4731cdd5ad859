/*
 * Reports the current WebView provider package's version name, or null when no package is found.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import androidx.webkit.WebViewCompat

internal class WebViewVersionReader : (Context) -> String? {
    override fun invoke(context: Context): String? =
        WebViewCompat.getCurrentWebViewPackage(context)?.versionName
}
