package ai.dalsano.sdk.internal;

public final class UploadSkipped extends UploadResult {
	/**
	 * Stateless singleton; compare by identity, since equals is not overridden.
	 */
	public static final UploadSkipped INSTANCE = new UploadSkipped();
}
