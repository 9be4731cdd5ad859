package ai.dalsano.sdk.internal;

/**
 * Unchecked exception with a fixed message that takes no arguments.
 */
public final class RendererTerminatedException extends RuntimeException {
	public RendererTerminatedException() {
		super("renderer process terminated");
	}
}
