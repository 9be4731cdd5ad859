/*
 * The status-fetch failure for an unregistered bundle id, which FetchOutcome calls
 * BundleIdNotRegistered.
 */
package ai.dalsano.sdk.internal;

public final class FetchBundleIdNotRegistered extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FetchBundleIdNotRegistered INSTANCE = new FetchBundleIdNotRegistered();
}
