/*
 * Stateless ApiResult case, shared through its INSTANCE singleton.
 */
package ai.dalsano.sdk.internal;

public final class ErrorStage extends ApiResult {
	public static final ErrorStage INSTANCE = new ErrorStage();
}
