/*
 * Only a namespace: Outcome gives the names Fail and Pass to PreLaunchFailure and PreLaunchPass.
 */
package ai.dalsano.sdk.internal

/**
 * present()'s call-time check of the study URL: it either fails with a [LaunchError] or passes
 * with the rendered base.
 */
internal object PreLaunchCheck {
    sealed interface Outcome {
        typealias Fail = PreLaunchFailure
        typealias Pass = PreLaunchPass
    }
}
