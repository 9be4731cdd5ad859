package ai.dalsano.sdk.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface TaskDispatcher {
	/**
	 * Interface constant exposing the single Transitions INSTANCE to implementers.
	 */
	Transitions TRANSITIONS = Transitions.INSTANCE;

	/**
	 * Runs work off the caller's thread and delivers its result, or the fallback's, once.
	 */
	<T> void execute(Function0<? extends T> work, Function1<? super Throwable, ? extends T> fallback, Function1<? super T, Unit> deliver);
}
