package androidx.activity;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/** The fully-drawn reporter: executor runs reportFullyDrawn, which reports the activity fully drawn. */
public final class FullyDrawnReporter {
    public final Executor executor;
    public final Function0 reportFullyDrawn;

    public FullyDrawnReporter(Executor executor, Function0 function0) {
        this.executor = executor;
        this.reportFullyDrawn = function0;
    }
}
