/*
 * Caches, in a volatile flag, whether the host app is built debuggable.
 */
package ai.dalsano.sdk.internal

import android.content.Context
import android.content.pm.ApplicationInfo

internal object AppContextBinder {
	@Volatile
	var debuggable = false

	fun initDebuggable(context: Context) {
		val flags = context.applicationInfo.flags
		debuggable = flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
	}
}
