package ai.dalsano.sdk.internal;

/**
 * Base of HTTP outcomes; HttpFailure is one subclass.
 */
public abstract class HttpResponse2 {
}
