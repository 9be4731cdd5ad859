/*
 * An abstract base with no members, extended by the Auto and Manual policy singletons.
 */
package ai.dalsano.sdk.internal;

public abstract class ReviewPolicy {
}
