package ai.dalsano.sdk.internal;

public final class LoadTimeout {
	/**
	 * Stateless singleton; toString returns the bare name LoadTimeout.
	 */
	public static final LoadTimeout INSTANCE = new LoadTimeout();

	@Override
	public final String toString() {
		return "LoadTimeout";
	}
}
