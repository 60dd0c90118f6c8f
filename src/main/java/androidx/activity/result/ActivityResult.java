package androidx.activity.result;

import android.content.Intent;

/** An activity result: the result code and the Intent (may be null). */
public final class ActivityResult {
    public final int resultCode;
    public final Intent data;

    public ActivityResult(int i, Intent intent) {
        this.resultCode = i;
        this.data = intent;
    }
}
