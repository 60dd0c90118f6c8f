package androidx.fragment.app;

/** A result contract: kind 2 starts an Intent for a result, kind 1 requests permissions. */
public final class n_2 {
    public final int a;

    public n_2(int i) {
        this.a = i;
    }
}
