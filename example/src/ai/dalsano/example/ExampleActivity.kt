/*
 * Drives the SDK from a host screen in a fixed order: init with the key, identify the user, fetch
 * the statuses of three studies, and only inside that fetch's callback present one study. Each
 * answer is kept in a public read-only property, so a test can wait on it, and is echoed both to
 * an on-screen text view and to standard output.
 */
package ai.dalsano.example

import ai.dalsano.sdk.Dalsano
import ai.dalsano.sdk.FetchResult
import ai.dalsano.sdk.Result
import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * A host app's screen: it sets the SDK up, identifies its user, reads the statuses of a few
 * studies and presents one, showing each answer on screen and printing it.
 */
class ExampleActivity : Activity() {
    private lateinit var log: TextView
    /**
     * Null until the status fetch answers, and only this class can write it.
     */
    var statuses: FetchResult? = null
        private set
    var result: Result? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log = TextView(this)
        setContentView(log)

        Dalsano.init(this, API_KEY)
        Dalsano.identify("user-1")
        Dalsano.fetchInterviewStatuses(listOf("study-a", "study-b", "study-unknown")) { fetched ->
            statuses = fetched
            show("statuses: " + if (fetched is FetchResult.Statuses) fetched.statuses.mapValues { name(it.value) } else name(fetched))
            // Presenting is started from inside the fetch callback, so result is always set after
            // statuses.
            Dalsano.present(this, "study-a", mapOf("lang" to "en")) { presented ->
                result = presented
                show("result: " + name(presented))
            }
        }
    }

    /** A readable name for a result: objects by class, data classes as they print. */
    private fun name(value: Any): String =
        value.toString().takeUnless { '@' in it } ?: value::class.simpleName.orEmpty()

    private fun show(line: String) {
        log.append(line + "\n")
        println("[example] $line")
    }

    companion object {
        /** A key the study API stand-in knows (stubs/study-api.json). */
        const val API_KEY = "key-live-1"
    }
}
