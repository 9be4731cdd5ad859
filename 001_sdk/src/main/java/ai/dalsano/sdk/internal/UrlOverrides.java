package ai.dalsano.sdk.internal;

public abstract class UrlOverrides {
    /**
     * volatile so a write on one thread is seen by reads on others; null until assigned.
     */
    public static volatile String urlOverride;
    public static volatile String titleOverride;
}
