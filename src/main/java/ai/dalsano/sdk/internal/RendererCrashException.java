/*
 * An unchecked exception with a fixed message saying the renderer process terminated.
 */
package ai.dalsano.sdk.internal;

public final class RendererCrashException extends RuntimeException {
    public RendererCrashException() {
        super("renderer process terminated");
    }
}
