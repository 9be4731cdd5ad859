/*
 * Builds a JavaScript snippet that posts a back-press event into the page's SDK event queue.
 */
package ai.dalsano.sdk.internal;

import org.json.JSONObject;

public abstract class BackPressScripts {
	public static String backPressScript() {
		// JSONObject.quote escapes the type and wraps it in double quotes, giving
		// {"v":1,"type":"backPressed"}.
		String event = "{\"v\":1,\"type\":" + JSONObject.quote("backPressed") + "}";
		// The queue is created only if it is absent. Without a handler, dispatch keeps events
		// keyed by type, so a later back press replaces an earlier one. register replays the kept
		// events, then removes them.
		return "(function(){window.dalsano=window.dalsano||{};window.dalsano.__sdkEvents=window.dalsano.__sdkEvents||{_retained:Object.create(null),_handler:null,register:function(h){this._handler=h;for(var k in this._retained){var e=this._retained[k];delete this._retained[k];h(e);}},dispatch:function(e){if(this._handler){this._handler(e);}else{this._retained[e.type]=e;}}};window.dalsano.__sdkEvents.dispatch(" + event + ");})();";
	}
}
