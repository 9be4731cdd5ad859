/*
 * The fallback turns a thrown Throwable into a T, so deliver receives a T whether the work returns
 * or throws.
 */
package ai.dalsano.sdk.internal

/**
 * Runs work off the caller's thread and delivers its result, or the fallback's, once.
 */
internal interface BackgroundRunner {
    fun <T> submit(
        work: () -> T,
        fallback: (Throwable) -> T,
        deliver: (T) -> Unit,
    )
}
