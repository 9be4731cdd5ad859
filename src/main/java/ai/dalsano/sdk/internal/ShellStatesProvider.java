/*
 * Exposes the ShellStates singleton as an implicitly static interface constant.
 */
package ai.dalsano.sdk.internal;

public interface ShellStatesProvider {
	ShellStates SHELL_STATES = ShellStates.INSTANCE;
}
