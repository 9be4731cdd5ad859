/*
 * The status-fetch failure for too many study ids, which FetchOutcome calls TooManyStudies.
 */
package ai.dalsano.sdk.internal;

public final class FetchTooManyStudies extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FetchTooManyStudies INSTANCE = new FetchTooManyStudies();
}
