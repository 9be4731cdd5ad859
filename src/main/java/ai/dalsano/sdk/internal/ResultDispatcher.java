/*
 * Passes a Result to a wrapped Kotlin callback after clearing DalsanoActivity.resultListener.
 */
package ai.dalsano.sdk.internal;

import ai.dalsano.sdk.Result;

import kotlin.jvm.functions.Function1;

public final class ResultDispatcher {
	public final Function1 callback;

	public ResultDispatcher(Function1 callback) {
		this.callback = callback;
	}

	public final void deliver(Result result) {
		ResultCallback pending = DalsanoActivity.resultListener;
		// The static listener is cleared before the callback runs.
		DalsanoActivity.resultListener = null;
		this.callback.invoke(result);
	}
}
