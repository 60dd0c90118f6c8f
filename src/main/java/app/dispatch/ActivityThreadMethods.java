/*
 * Looks up ActivityThread's performStopActivity overloads by reflection in a static initializer
 * and makes each one accessible. Any failure, from loading the class to finding or opening a
 * method, leaves that field null, so a caller has to check each field for null before invoking it.
 */
package app.dispatch;

import android.os.IBinder;

import java.lang.reflect.Method;

/** ActivityThread's performStopActivity overloads, looked up once; null where absent. */
public final class ActivityThreadMethods {
    // performStopActivity(IBinder, boolean, String)
    public static final Method performStopWithReason;

    // performStopActivity(IBinder, boolean)
    public static final Method performStop;

    static {
        Class<?> activityThread = null;
        try {
            activityThread = Class.forName("android.app.ActivityThread");
        } catch (Throwable th) {
        }
        // Each overload is looked up on its own, so one can be found while the other is not.
        performStopWithReason = find(activityThread, IBinder.class, boolean.class, String.class);
        performStop = find(activityThread, IBinder.class, boolean.class);
    }

    private static Method find(Class<?> activityThread, Class<?>... parameterTypes) {
        if (activityThread == null) {
            return null;
        }
        try {
            Method method = activityThread.getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable th) {
            return null;
        }
    }
}
