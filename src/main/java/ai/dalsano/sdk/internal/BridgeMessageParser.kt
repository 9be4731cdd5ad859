package ai.dalsano.sdk.internal

import org.json.JSONException
import org.json.JSONObject

/** Parses bridge messages from the page and forwards them to [handler] as stages. */
internal class BridgeMessageParser : Bridgeable {
    var handler: ((Stage) -> Unit)? = null

    /**
     * Parses [raw] into a typed message, or returns null if it is over 8192 bytes
     * or fails validation. Does not invoke the handler.
     */
    fun parseMessage(raw: String): StageState? {
        val bytes = raw.toByteArray(Charsets.UTF_8)
        // The limit counts UTF-8 bytes, not chars: 3000 CJK characters take 9000 bytes and are
        // rejected.
        if (bytes.size > 8192) return null

        val json = try {
            JSONObject(raw)
        } catch (_: JSONException) {
            return null
        }

        // v must be strictly int 1 (not 1.0, not true, not "1").
        val vVal = json.opt("v")
        // JSONObject parses 1 as an Integer, while 1.0 parses as a Double and fails this check.
        if (vVal !is Int || vVal != 1) return null

        val type = json.opt("type") as? String ?: return null

        return when (type) {
            "loaded" -> LoadedState.INSTANCE

            "completed" -> {
                val reviewGate = json.opt("reviewGate") as? String
                // An unknown or missing gate still completes, with a null gate.
                val gate = ReviewGate.all.firstOrNull { it.name == reviewGate }
                ReviewCompletedState(gate)
            }

            "dismissed" -> DismissedState.INSTANCE

            "openPermissionSettings" -> OpenSettingsState.INSTANCE

            "error" -> {
                // A missing code or message becomes an empty string instead of rejecting the
                // message.
                var code = json.opt("code") as? String ?: ""
                var message = json.opt("message") as? String ?: ""
                // Boundary sanitizer: truncate first, then strip control characters
                if (message.isNotEmpty()) {
                    // Truncating first bounds the filter's work, so the result may be shorter than
                    // 256 after stripping.
                    if (message.length > 256) message = message.substring(0, 256)
                    message = message.filter { ch -> ch.code >= 0x20 && ch.code != 0x7F || ch == '\t' }
                }
                SdkError(code, message)
            }

            "immersiveStage" -> {
                val active = json.opt("active") as? Boolean ?: return null
                ImmersiveStageState(active)
            }

            "queryPermissionStatus" -> {
                val id = json.opt("id") as? String ?: return null
                if (id.isEmpty()) return null
                val caps = json.optJSONArray("capabilities") ?: return null
                // One non-string capability rejects the whole message, not just that entry.
                for (i in 0 until caps.length()) {
                    if (caps.opt(i) !is String) return null
                }
                val capArray = (0 until caps.length()).map { caps.getString(it) }
                QueryPermissionStatusState(id, capArray)
            }

            else -> null
        }
    }

    /**
     * Parses the stage message and immediately notifies the [handler].
     * Returns true if the stage was parsed and dispatched, false if discarded.
     */
    override fun dispatchMessage(rawMessage: String): Boolean {
        // A message that fails to parse never reaches the handler.
        val stage = parseMessage(rawMessage) ?: return false
        // With no handler set, the stage is dropped but true is still returned.
        handler?.invoke(
            when (stage) {
                is LoadedState -> LoadedStage.INSTANCE
                is ReviewCompletedState -> CompletedStage(stage.reviewGate)
                is DismissedState -> DismissedStage.INSTANCE
                is OpenSettingsState -> OpenSettingsStage.INSTANCE
                is SdkError -> ErrorEvent(stage.code, stage.message)
                is QueryPermissionStatusState -> QueryPermissionStatus(stage.queryId, stage.capabilities)
                is ImmersiveStageState -> ImmersiveStageFlag(stage.active)
                else -> return false
            },
        )
        return true
    }
}
