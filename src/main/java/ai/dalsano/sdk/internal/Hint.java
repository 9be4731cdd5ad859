/*
 * Final class with no members or state.
 */
package ai.dalsano.sdk.internal;

public final class Hint {
}
