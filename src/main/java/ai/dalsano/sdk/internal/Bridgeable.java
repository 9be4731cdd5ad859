package ai.dalsano.sdk.internal;

public interface Bridgeable {
    /**
     * Handles one raw message from the page; false when it was discarded.
     */
    boolean dispatchMessage(String rawMessage);
}
