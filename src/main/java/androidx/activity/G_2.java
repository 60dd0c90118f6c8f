package androidx.activity;

import android.window.OnBackInvokedDispatcher;

import base.CompatActivity;

import java.util.ArrayList;

/** Back dispatch: a press runs the callback added last, else the fallback a. */
public final class G_2 {
    public final Runnable a;
    public final ArrayList<Runnable> b = new ArrayList<>();

    public G_2(Runnable runnable) {
        this.a = runnable;
    }

    // The callback lives as long as owner, which also owns this dispatcher.
    public final void a(CompatActivity owner, Runnable callback) {
        b.add(callback);
    }

    public final void c() {
        if (b.isEmpty()) {
            a.run();
        } else {
            b.get(b.size() - 1).run();
        }
    }

    // API 33+: a system back gesture is handled by c() too.
    public final void d(OnBackInvokedDispatcher dispatcher) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::c);
    }
}
