package b;

import android.content.Intent;

/** An activity result: a the result code, b the Intent (may be null). */
public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int i, Intent intent) {
        this.a = i;
        this.b = intent;
    }
}
