package androidx.activity;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/** The fully-drawn reporter: a runs b, which reports the activity fully drawn. */
public final class v_2 {
    public final Executor a;
    public final Function0 b;

    public v_2(Executor executor, Function0 function0) {
        this.a = executor;
        this.b = function0;
    }
}
