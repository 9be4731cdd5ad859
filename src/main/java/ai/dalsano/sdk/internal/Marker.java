/*
 * An empty final class with no fields or methods.
 */
package ai.dalsano.sdk.internal;

public final class Marker {
}
