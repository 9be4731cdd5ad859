package ai.dalsano.sdk.internal;

public final class HttpFailure extends HttpResponse2 {
	/**
	 * Stateless failure outcome; it carries no status code or body.
	 */
	public static final HttpFailure INSTANCE = new HttpFailure();
}
