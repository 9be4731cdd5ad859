/*
 * Holds the host app's name, version name, version code and package name, each nullable.
 */
package ai.dalsano.sdk.internal

data class HostAppFacts(
    val name: String?,
    val versionName: String?,
    val versionCode: Int?,
    val packageName: String?,
)
