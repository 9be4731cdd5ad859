package ai.dalsano.sdk.internal;

/**
 * Base of Failure; it declares nothing itself.
 */
public abstract class SendResult {
}
