package androidx.activity;

import base.CompatActivity;

/** Kind 1, the only one used: the activity's default back. */
public final class d_2 implements Runnable {
    public final CompatActivity a;
    public final int b;

    public d_2(CompatActivity compatActivity, int i) {
        this.a = compatActivity;
        this.b = i;
    }

    @Override
    public final void run() {
        a.defaultOnBackPressed();
    }
}
