/*
 * Guards a single main-thread task. schedule posts at most one task, and the posted runnable
 * checks isOver again under the same lock before it runs, so marking the slot over after posting
 * still stops the block.
 */
package ai.dalsano.sdk.internal

import android.os.Handler
import android.os.Looper

/**
 * Holds the screen's one pending reveal. The task runs on the main thread after the message that
 * scheduled it; cancelling [set], or marking the slot over, keeps it from running. Callers lock
 * the slot while they cancel it.
 */
internal class CancellableSlot {
    var set: PendingTask? = null
    var isOver = false

    @Synchronized
    fun schedule(block: () -> Unit) {
        // A second schedule while a task is pending, or any schedule after the slot is over, is
        // dropped.
        if (isOver || set != null) return
        val handler = Handler(Looper.getMainLooper())
        val task = Runnable {
            val cancelled = synchronized(this) {
                val over = isOver
                set = null
                over
            }
            if (!cancelled) block()
        }
        handler.post(task)
        set = PendingTask { handler.removeCallbacks(task) }
    }
}
