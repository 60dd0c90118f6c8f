package androidx.activity.result;

/** A result contract: kind 2 starts an Intent for a result, kind 1 requests permissions. */
public final class ActivityResultContract {
    public final int kind;

    public ActivityResultContract(int i) {
        this.kind = i;
    }
}
