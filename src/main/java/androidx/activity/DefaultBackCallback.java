package androidx.activity;

import base.CompatActivity;

/** Kind 1, the only one used: the activity's default back. */
public final class DefaultBackCallback implements Runnable {
    public final CompatActivity activity;
    public final int kind;

    public DefaultBackCallback(CompatActivity compatActivity, int i) {
        this.activity = compatActivity;
        this.kind = i;
    }

    @Override
    public final void run() {
        activity.defaultOnBackPressed();
    }
}
