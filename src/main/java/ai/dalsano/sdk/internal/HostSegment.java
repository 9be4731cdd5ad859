/*
 * Stateless TemplateSegment case whose instances are all equal to one another.
 */
package ai.dalsano.sdk.internal;

public final class HostSegment implements TemplateSegment {
	public static final HostSegment INSTANCE = new HostSegment();

	@Override
	public final String toString() {
		return "Host";
	}

	@Override
	public final int hashCode() {
		// A fixed hash keeps hashCode consistent with equals, which accepts any HostSegment.
		return -814573426;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		return other instanceof HostSegment;
	}
}
