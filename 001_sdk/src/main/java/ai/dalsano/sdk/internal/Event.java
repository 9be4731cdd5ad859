package ai.dalsano.sdk.internal;

/**
 * Base of CloseEvent; it declares nothing itself.
 */
public abstract class Event {
}
