package ai.dalsano.sdk.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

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

    /**
     * Hands [block] to the main thread: it runs at once when already there, else it is posted.
     */
    public static void post(Function0<Unit> block) {
        MainThread.INSTANCE.runOnMainThread(block);
    }
}
