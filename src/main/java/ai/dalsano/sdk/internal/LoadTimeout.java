package ai.dalsano.sdk.internal;

import org.jetbrains.annotations.NotNull;

public final class LoadTimeout extends Stage {
    /**
     * Stateless shared instance; toString gives a fixed name because there are no fields to print.
     * Stateless singleton; toString returns the bare name LoadTimeout.
     */
    public static final LoadTimeout INSTANCE = new LoadTimeout();

    @NotNull
    public String toString() {
        return "LoadTimeout";
    }
}
