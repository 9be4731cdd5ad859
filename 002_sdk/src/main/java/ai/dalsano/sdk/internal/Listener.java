package ai.dalsano.sdk.internal;

/**
 * Declares no methods; any class may implement it without extra members.
 */
public interface Listener {
}
