package androidx.activity;

import android.content.res.Resources;

import java.util.function.Function;

/** A system-bar style: the scrim for a light bar (a), for a dark bar (b), and the night-mode check (c). */
public final class I_2 {
    public final int a;
    public final int b;
    public final Function<Resources, Boolean> c;

    public I_2(int a, int b, Function<Resources, Boolean> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public int a(boolean isDark) {
        return isDark ? b : a;
    }
}
