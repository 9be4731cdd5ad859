package ai.dalsano.sdk.internal;

public final class DefaultReportable implements Reportable {
    /**
     * Stateless shared instance; equality is by identity.
     */
    public static final DefaultReportable INSTANCE = new DefaultReportable();
}
