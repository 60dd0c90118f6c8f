package base;

import android.content.Context;

/** Told in the activity's onCreate, before its views are built. */
public interface ContextListener {
    void onContextAvailable(Context context);
}
