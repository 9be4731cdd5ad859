/*
 * Any other status-fetch failure, which FetchOutcome calls Other.
 */
package ai.dalsano.sdk.internal;

public final class FetchOtherError extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FetchOtherError INSTANCE = new FetchOtherError();
}
