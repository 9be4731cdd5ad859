/*
 * A stateless Stage kept as one shared instance; without an equals override, it compares by
 * identity.
 */
package ai.dalsano.sdk.internal;

public final class SuspendedStage extends Stage {
    public static final SuspendedStage INSTANCE = new SuspendedStage();
}
