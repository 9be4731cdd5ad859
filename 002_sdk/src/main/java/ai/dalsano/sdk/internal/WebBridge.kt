package ai.dalsano.sdk.internal

/**
 * DalsanoWebView's name for the page-message handler.
 */
internal typealias WebBridge = Bridgeable
