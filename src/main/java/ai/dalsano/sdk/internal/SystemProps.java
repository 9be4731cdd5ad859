/*
 * Holds a shared static int; class initialization passes a new instance to SystemPropertyReader.
 */
package ai.dalsano.sdk.internal;

public final class SystemProps {
	public static int value;

	static {
		SystemProps props = new SystemProps();
		new SystemPropertyReader(props);
	}
}
