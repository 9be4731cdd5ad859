/*
 * The network failure of a status fetch, which FetchOutcome calls NetworkError.
 */
package ai.dalsano.sdk.internal;

public final class FetchNetworkError extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FetchNetworkError INSTANCE = new FetchNetworkError();
}
