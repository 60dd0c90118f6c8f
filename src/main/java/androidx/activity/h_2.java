package androidx.activity;

import base.CompatActivity;
import base.LifecycleObserver;

/** On API 33+, gives the dispatcher the window's OnBackInvokedDispatcher once b is created. */
public final class h_2 implements LifecycleObserver {
    public final G_2 a;
    public final CompatActivity b;

    public h_2(G_2 g_2, CompatActivity compatActivity) {
        this.a = g_2;
        this.b = compatActivity;
    }

    @Override
    public final void onCreated() {
        a.d(b.getOnBackInvokedDispatcher());
    }
}
