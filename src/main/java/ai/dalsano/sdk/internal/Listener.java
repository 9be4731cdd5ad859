package ai.dalsano.sdk.internal;

/**
 * Backing store of the install id.
 */
public interface Listener {
    void saveInstallId(String id);
}
