/*
 * Saves the install id in the private identity preferences file under the installId key. write and
 * saveInstallId do the same thing, and preferences exposes the file itself.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.content.SharedPreferences

internal class PreferencesInstallIdBacking(context: Context) : Listener {
    /**
     * Uses the application context, so the backing holds no Activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences(
        "ai.dalsano.sdk.identity",
        Context.MODE_PRIVATE
    )

    /**
     * Shares its preferences file with ReportingSequenceStore. apply() writes to disk
     * asynchronously.
     */
    /** The stored install id's preferences file. */
    val preferences: SharedPreferences
        get() = prefs

    override fun saveInstallId(id: String) {
        prefs.edit().putString("installId", id).apply()
    }

    /**
     * Stores a newly created install id.
     */
    fun write(id: String) = saveInstallId(id)
}
