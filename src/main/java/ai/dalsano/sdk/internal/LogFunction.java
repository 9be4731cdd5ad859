/*
 * Callback that receives log output one line per call.
 */
package ai.dalsano.sdk.internal;

public interface LogFunction {
	void post(String line);

	/**
	 * As an interface field this is implicitly public static final.
	 */
	DebugLog DEFAULT = DebugLog.INSTANCE;
}
