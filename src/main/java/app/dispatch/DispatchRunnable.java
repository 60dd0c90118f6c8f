/*
 * Runs one of five small actions chosen by the integer tag, using the stored target and argument.
 * Tag 0 stores the argument into a LifecycleCheckCallbacks, tag 1 unregisters that callback from
 * an Application, tag 2 reflectively stops an activity, tag 3 hands a Typeface to a font listener,
 * and any other tag passes the argument to an ArgumentHandler. The fields are final, so an
 * instance repeats the same action each time it runs.
 */
package app.dispatch;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import widget.FontTarget;

import java.lang.reflect.Method;

public final class DispatchRunnable implements Runnable {
    public final int tag;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, int tag, Object argument) {
        this.tag = tag;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.tag) {
            case 0:
                LifecycleCheckCallbacks task = (LifecycleCheckCallbacks) this.target;
                task.value = this.argument;
                return;
            case 1:
                ((Application) this.argument)
                        .unregisterActivityLifecycleCallbacks((LifecycleCheckCallbacks) this.target);
                return;
            case 2:
                Object activity = this.target;
                Object feature = this.argument;
                try {
                    // Prefers the stop method that also takes a reason string and falls back to
                    // the two-argument form when that one is null.
                    Method performStopActivity2 = ActivityThreadMethods.performStopWithReason;
                    if (performStopActivity2 != null) {
                        performStopActivity2.invoke(feature, new Object[]{activity,
                                Boolean.FALSE, "AppCompat recreation"});
                    } else {
                        ActivityThreadMethods.performStop.invoke(feature, new Object[]{activity,
                                Boolean.FALSE});
                    }
                    return;
                } catch (RuntimeException e) {
                    if (e.getClass() == RuntimeException.class
                            && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                    return;
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                    return;
                }
            case 3:
                FontTarget v = ((views.FontTargetHolder) this.target).listener;
                if (v != null) {
                    v.onTypefaceLoaded((Typeface) this.argument);
                    return;
                }
                return;
            default:
                ((callbacks.ArgumentHandler) this.target).handle(this.argument);
                return;
        }
    }

    /**
     * Stores its first parameter as argument and its second as target, the reverse of the
     * three-argument constructor; flag is not kept.
     */
    public DispatchRunnable(Object target, Object argument, int tag, boolean flag) {
        this.tag = tag;
        this.argument = target;
        this.target = argument;
    }
}
