/*
 * Builds JavaScript that delivers a permission-status reply to the page. The JSON payload is
 * quoted as a string literal, and the script parses it back with JSON.parse.
 */
package ai.dalsano.sdk.internal

import java.util.LinkedHashMap

import org.json.JSONObject

/** Dispatch script emitted into the WebView. */
@Internal
object ScriptBuilder {

    /**
     * Builds the permissionStatus reply payload and the bridge-dispatch
     * script that hands it to the registered handler or retains it.
     */
    fun permissionStatusScript(replyTo: String, statuses: LinkedHashMap<String, String>): String {
        val payload = JSONObject()
            .put("v", 1)
            .put("type", "permissionStatus")
            .put("replyTo", replyTo)
            .put("statuses", JSONObject(statuses))
            .toString()
        return dispatchScript("JSON.parse(${JSONObject.quote(payload)})")
    }

    /**
     * With no registered handler, dispatch keeps only the latest event of each type in _retained,
     * and register replays and clears those when a handler arrives. The || guards reuse an object
     * that an earlier script already set up.
     */
    internal fun dispatchScript(payloadObjectLiteral: String): String =
        "(function(){" +
            "window.dalsano=window.dalsano||{};" +
            "window.dalsano.__sdkEvents=window.dalsano.__sdkEvents||{" +
            "_retained:Object.create(null),_handler:null," +
            "register:function(h){this._handler=h;" +
            "for(var k in this._retained){var e=this._retained[k];delete this._retained[k];h(e);}}," +
            "dispatch:function(e){if(this._handler){this._handler(e);}" +
            "else{this._retained[e.type]=e;}}" +
            "};" +
            "window.dalsano.__sdkEvents.dispatch($payloadObjectLiteral);" +
            "})();"
}
