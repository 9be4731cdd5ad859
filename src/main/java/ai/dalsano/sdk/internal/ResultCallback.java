package ai.dalsano.sdk.internal;

import ai.dalsano.sdk.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ResultCallback {
    @NotNull
    public final DalsanoConfig session;

    @NotNull
    public final Function1<? super Result, Unit> callback;

    public ResultCallback(@NotNull DalsanoConfig session, @NotNull Function1<? super Result, Unit> callback) {
        this.session = session;
        this.callback = callback;
    }

    public final void complete(@NotNull Result result) {
        ResultCallback stored = DalsanoActivity.resultListener;
        // Both static slots are cleared before the callback runs, unless a newer session has
        // stored its own ResultCallback there.
        if (stored == this) {
            DalsanoActivity.resultListener = null;
            DalsanoActivity.onShownCallback = null;
        }
        // The slots stay cleared if the callback throws.
        this.callback.invoke(result);
    }
}
