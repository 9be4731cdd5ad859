/*
 * Another single-instance ReviewPolicy subtype that, like AutoReviewPolicy, adds no members.
 */
package ai.dalsano.sdk.internal;

public final class ManualReviewPolicy extends ReviewPolicy {
    public static final ManualReviewPolicy INSTANCE = new ManualReviewPolicy();
}
