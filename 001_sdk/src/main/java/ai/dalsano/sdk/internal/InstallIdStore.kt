package ai.dalsano.sdk.internal

import android.content.Context

internal class InstallIdStore(context: Context) : Listener {
    private val prefs = context.applicationContext.getSharedPreferences(
        "ai.dalsano.sdk.identity",
        Context.MODE_PRIVATE
    )

    /**
     * Shares its preferences file with ReportingSequenceStore. apply() writes to disk
     * asynchronously.
     */
    override fun saveInstallId(id: String) {
        prefs.edit().putString("installId", id).apply()
    }
}
