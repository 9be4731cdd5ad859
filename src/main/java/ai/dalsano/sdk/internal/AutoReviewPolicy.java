/*
 * A ReviewPolicy subtype kept as one shared instance; it adds no members of its own.
 */
package ai.dalsano.sdk.internal;

public final class AutoReviewPolicy extends ReviewPolicy {
    public static final AutoReviewPolicy INSTANCE = new AutoReviewPolicy();
}
