package ai.dalsano.sdk.internal

import android.os.Handler
import android.os.Looper

/**
 * Main-thread dispatch. [runOnMainThread] executes [block] synchronously
 * when already on the main thread; otherwise posts it to the main handler.
 * If no main looper is available, [block] runs inline.
 */
internal object MainThread {

    val mainHandler: Lazy<Handler?> = lazy {
        try {
            Handler(Looper.getMainLooper())
        } catch (_: Throwable) {
            // Null when no main looper can be built, so runOnMainThread then runs blocks inline.
            null
        }
    }

    fun runOnMainThread(block: () -> Unit) {
        val handler = mainHandler.value
        // On the main thread the block runs synchronously, while posting would defer it to a later
        // loop turn.
        if (handler == null || Looper.myLooper() == handler.looper) {
            block()
        } else {
            handler.post { block() }
        }
    }
}
