/*
 * The bad-request failure of a status fetch, which FetchOutcome calls BadRequest.
 */
package ai.dalsano.sdk.internal;

public final class FetchBadRequest extends BridgeMessage {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final FetchBadRequest INSTANCE = new FetchBadRequest();
}
