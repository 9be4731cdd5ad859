/*
 * Abstract base with no members, extended by the ErrorStage and ImmersiveStage results.
 */
package ai.dalsano.sdk.internal;

public abstract class ApiResult {
}
