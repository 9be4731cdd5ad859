/*
 * A stateless Stage kept as one shared instance; with no equals override, it compares by identity.
 */
package ai.dalsano.sdk.internal;

public final class DismissedStage extends Stage {
    public static final DismissedStage INSTANCE = new DismissedStage();
}
