/*
 * Keeps a process-wide debuggable flag, which is false until detectDebuggable reads
 * FLAG_DEBUGGABLE.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.content.pm.ApplicationInfo

object DebugFlags {
    @Volatile
    var debuggable = false
        private set

    fun detectDebuggable(context: Context) {
        debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
