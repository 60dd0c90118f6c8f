/*
 * Implements every ActivityLifecycleCallbacks method as a no-op, so its callbacks do nothing when
 * the system calls them; its one field holds an object set from outside.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Lifecycle callbacks with no behaviour of their own; DispatchRunnable tag 0 sets value. */
public final class LifecycleCheckCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * This class neither reads nor writes it; it stays null until it is set from outside.
     */
    public Object value;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
