package ai.dalsano.sdk.internal

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the Android main-thread Handler.
 */
internal object MainHandler {

    /**
     * Null when no main Looper is reachable, for example outside Android; runOnMainThread then
     * runs blocks inline.
     */
    private val mainHandler: Handler? by lazy {
        try {
            Handler(Looper.getMainLooper())
        } catch (_: Throwable) {
            null
        }
    }

    fun invokeBlock(block: () -> Unit) {
        block()
    }

    /**
     * Posts the block to the main thread when called from another thread;
     * otherwise, or without a main handler, runs it directly.
     */
    fun runOnMainThread(block: () -> Unit) {
        val handler = mainHandler
        // On the main thread the block runs at once instead of being posted.
        if (handler != null && Looper.myLooper() != handler.looper) {
            handler.post { invokeBlock(block) }
            return
        }
        block()
    }
}
