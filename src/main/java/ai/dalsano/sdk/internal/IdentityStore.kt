/*
 * Opens the private identity SharedPreferences file through the application context when
 * constructed.
 */
package ai.dalsano.sdk.internal

import android.content.Context

class IdentityStore(
    context: Context,
    installId: String,
) {
    init {
        // Same preferences file name that PrefsInstallIdStore uses, so both see the same stored
        // values.
        context.applicationContext.getSharedPreferences("ai.dalsano.sdk.identity", Context.MODE_PRIVATE)
    }
}
