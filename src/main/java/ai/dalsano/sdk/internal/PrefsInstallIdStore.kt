/*
 * Saves the install id under the installId key in the private identity preferences file.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.content.SharedPreferences

internal class PrefsInstallIdStore(context: Context) : Listener {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("ai.dalsano.sdk.identity", Context.MODE_PRIVATE)

    override fun saveInstallId(id: String) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        prefs.edit().putString("installId", id).apply()
    }
}
