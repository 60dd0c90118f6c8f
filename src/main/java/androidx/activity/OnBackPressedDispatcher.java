package androidx.activity;

import android.window.OnBackInvokedDispatcher;

import base.CompatActivity;

import java.util.ArrayList;

/** Back dispatch: a press runs the callback added last, else the fallback. */
public final class OnBackPressedDispatcher {
    public final Runnable fallback;
    public final ArrayList<Runnable> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable runnable) {
        this.fallback = runnable;
    }

    // The callback lives as long as owner, which also owns this dispatcher.
    public final void addCallback(CompatActivity owner, Runnable callback) {
        callbacks.add(callback);
    }

    public final void onBackPressed() {
        if (callbacks.isEmpty()) {
            fallback.run();
        } else {
            callbacks.get(callbacks.size() - 1).run();
        }
    }

    // API 33+: a system back gesture is handled by onBackPressed() too.
    public final void setOnBackInvokedDispatcher(OnBackInvokedDispatcher dispatcher) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
    }
}
