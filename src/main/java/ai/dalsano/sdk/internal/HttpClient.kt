/*
 * Sends a JSON POST over a connection from opener and turns the result into an HttpOutcome. That
 * is an HttpResponse with the status and body text, or HttpFailure on I/O or security errors.
 */
package ai.dalsano.sdk.internal

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * HTTP client backed by HttpURLConnection. [opener] creates the connection for a URL.
 */
internal class HttpClient(
    private val opener: (URL) -> HttpURLConnection = Companion::openConnection,
) {
    companion object {
        private fun openConnection(u: URL): HttpURLConnection {
            return u.openConnection() as HttpURLConnection
        }
    }

    fun post(url: URL, headers: Map<String, String>, body: String): HttpOutcome {
        var conn: HttpURLConnection? = null
        return try {
            conn = opener(url).apply {
                requestMethod = "POST"
                doOutput = true
                // Connect and read each time out after 15 s. Redirects are not followed, so a 3xx
                // status is returned to the caller as it is.
                connectTimeout = 15000
                readTimeout = 15000
                instanceFollowRedirects = false

                setRequestProperty("Content-Type", "application/json")
                for ((key, value) in headers) {
                    setRequestProperty(key, value)
                }
            }

            conn.outputStream.use { os ->
                os.write(body.toByteArray(Charsets.UTF_8))
            }

            val status = conn.responseCode
            // Statuses 200 to 399 read the normal stream and all others the error stream; a
            // missing stream gives an empty body.
            val responseText = if (status in 200..399) {
                conn.inputStream?.bufferedReader()?.use { it.readText() } ?: ""
            } else {
                conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            }

            HttpResponse(status, responseText)
        } catch (e: IOException) {
            HttpFailure
        } catch (e: SecurityException) {
            HttpFailure
        } finally {
            conn?.disconnect()
        }
    }
}
