/*
 * Holds a ShellStates singleton and one shared default HandshakeTransport.
 */
package ai.dalsano.sdk.internal;

public final class ShellStates {
	public static final ShellStates INSTANCE = new ShellStates();
	public static final HandshakeTransport DEFAULT_STATE = new HandshakeTransport();
}
