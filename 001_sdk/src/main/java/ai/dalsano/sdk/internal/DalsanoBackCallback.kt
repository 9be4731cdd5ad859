package ai.dalsano.sdk.internal

/**
 * The activity's name for [BackPressCallback].
 */
internal typealias DalsanoBackCallback = BackPressCallback
