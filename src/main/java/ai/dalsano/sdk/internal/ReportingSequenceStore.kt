/*
 * Reads the next reporting sequence from private shared preferences, but only when it was stored
 * for this install id.
 */
package ai.dalsano.sdk.internal

import android.content.Context

internal class ReportingSequenceStore(context: Context, internal val installId: String) {
    internal val prefs = context.applicationContext.getSharedPreferences(
        "ai.dalsano.sdk.identity",
        Context.MODE_PRIVATE
    )

    /** The recorder's property form of [getReportingSequence]. */
    @get:JvmName("reportingSequence")
    val reportingSequence: Long?
        get() = getReportingSequence()

    fun getReportingSequence(): Long? {
        // A stored install id that is missing or different gives null.
        if (prefs.getString("reportingSequenceInstallId", null) != installId) return null
        // When the id matches and the counter key is missing, this throws IllegalStateException.
        check(prefs.contains("reportingSequenceNext"))
        return prefs.getLong("reportingSequenceNext", 0L)
    }
}
