package ai.dalsano.sdk.internal;

public final class Bootstrap {
    /**
     * Public, mutable and static; this class neither reads nor writes it.
     */
    public static int initCount;

    static {
        // Runs once, on first initialization of Bootstrap; the instance is passed to
        // StartupController and no field here keeps it.
        Bootstrap bootstrap = new Bootstrap();
        new StartupController(bootstrap);
    }
}
