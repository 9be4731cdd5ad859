/*
 * Hashes the endpoint URL and the API key, joined by a NUL character, with SHA-256 into 64
 * lowercase hex characters.
 */
package ai.dalsano.sdk.internal

import java.net.URL
import java.security.MessageDigest

object KeyFingerprint {
    fun fingerprint(endpoint: URL, apiKey: String): String {
        val input = "${endpoint.toExternalForm()}\u0000$apiKey".toByteArray(Charsets.UTF_8)
        return MessageDigest.getInstance("SHA-256").digest(input).joinToString("") { "%02x".format(it) }
    }
}
