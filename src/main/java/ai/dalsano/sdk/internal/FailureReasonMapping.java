/*
 * An abstract class with no members, so it can't be instantiated directly.
 */
package ai.dalsano.sdk.internal;

public abstract class FailureReasonMapping {
}
