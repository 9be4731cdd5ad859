/*
 * Four kinds; type holds the lowercase string put into reports.
 */
package ai.dalsano.sdk.internal

/** Kind of the active network, as written into each report. */
internal enum class NetworkType(val type: String) {
    WIFI("wifi"),
    CELLULAR("cellular"),
    UNKNOWN("unknown"),
    OFFLINE("offline"),
}
