/*
 * The status-fetch failure for an invalid API key, which FetchOutcome calls InvalidApiKey.
 */
package ai.dalsano.sdk.internal;

public final class FetchInvalidApiKey extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FetchInvalidApiKey INSTANCE = new FetchInvalidApiKey();
}
