package ai.dalsano.sdk.internal;

public interface Logger {
    /**
     * Interface constant; every implementation and caller sees the same DebugLog instance.
     */
    public static final DebugLog defaultLogger = DebugLog.INSTANCE;
    
    /**
     * The debug-log sink, used for misuse warnings.
     */
    Logger DEFAULT = DebugLog.INSTANCE.getLogSink();

    void log(String message);
}
