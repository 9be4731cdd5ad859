/*
 * Posts a JSON body over HttpURLConnection and turns the outcome into an HttpResult instead of
 * throwing. post writes the body as UTF-8, reads the status code, then reads the response or error
 * stream as text. Timeouts, I/O errors and security errors become fixed results.
 */
package ai.dalsano.sdk.internal

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

/**
 * Sends one JSON POST and maps the outcome to an HttpResult. The connection is always
 * disconnected in finally.
 */
internal class HttpPoster {
    fun post(
        url: URL,
        headers: Map<String, String>,
        body: String
    ): HttpResult {
        var connection: HttpURLConnection? = null
        return try {
            connection = connectionOpener(url).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 15_000
                readTimeout = 15_000
                // Redirects are not followed, so a 3xx status comes back to the caller as is.
                instanceFollowRedirects = false
                setRequestProperty("Content-Type", "application/json")
                // Caller headers are set after Content-Type, so a caller's Content-Type replaces
                // the default.
                for ((k, v) in headers) {
                    setRequestProperty(k, v)
                }
            }
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            // Statuses 200 to 399 read inputStream and all others read errorStream, which can be
            // null.
            val stream = if (status in 200..399) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            // A null stream gives an empty body.
            val bytes = stream?.let { input ->
                BufferedReader(InputStreamReader(input, Charsets.UTF_8)).use(BufferedReader::readText)
            } ?: ""
            Response(status, bytes)
        } catch (e: SocketTimeoutException) {
            HttpResult.Timeout
        } catch (e: IOException) {
            HttpResult.NetworkError
        } catch (e: SecurityException) {
            HttpResult.NetworkError
        } finally {
            connection?.disconnect()
        }
    }

    private val connectionOpener: (URL) -> HttpURLConnection = { url ->
        url.openConnection() as HttpURLConnection
    }
}
