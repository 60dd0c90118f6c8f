package androidx.activity;

import base.CompatActivity;
import base.LifecycleObserver;

/** On API 33+, gives the dispatcher the window's OnBackInvokedDispatcher once the activity is created. */
public final class BackInvokedObserver implements LifecycleObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final CompatActivity activity;

    public BackInvokedObserver(OnBackPressedDispatcher onBackPressedDispatcher, CompatActivity compatActivity) {
        this.dispatcher = onBackPressedDispatcher;
        this.activity = compatActivity;
    }

    @Override
    public final void onCreated() {
        dispatcher.setOnBackInvokedDispatcher(activity.getOnBackInvokedDispatcher());
    }
}
