package ai.dalsano.sdk.internal;

/**
 * Final class with no fields or methods beyond the default constructor.
 */
public final class Placeholder {
}
