/*
 * Holds two suites run through Enclosed: Plain runs on the bare JVM and OnAndroid under
 * Robolectric. Plain checks ArrayMap by running the same calls on it and on a HashMap, including
 * colliding hashes, a null key and value, and removals through each view's iterator. It also
 * checks which lock object TypefaceLoader holds for constructor arguments 1 and 0. OnAndroid
 * drives DispatchRunnable with tags 0, 1, 2, 3 and 7, and checks MainActivity's
 * ActivityValueFactory results and launcher request codes.
 */
package ru.elvalio.atlasmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Typeface;
import androidx.activity.ActivityValueFactory;
import androidx.activity.FullyDrawnReporter;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.SavedStateHandlesVM;
import app.dispatch.DispatchRunnable;
import app.dispatch.LifecycleCheckCallbacks;
import graphics.fonts.TypefaceLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import util.collections.ArrayMap;
import views.FontTargetHolder;

@RunWith(Enclosed.class)
public class LibraryTest {
    public static class Plain {
        @Test
        @SuppressWarnings("unchecked")
        public void arrayMapActsAsMap() {
            // m and ref get the same calls in the loop below, and at the end m must equal ref.
            Map<Object, Object> m = new ArrayMap(0);
            HashMap<Object, Object> ref = new HashMap<>();
            // more maps "a" to 7 and the Integers 0 to 9 to "v0" to "v9", so the putAll overwrites
            // "a" (5 becomes 7).
            HashMap<Object, Object> more = new HashMap<>(Map.of("a", 7));
            for (int i = 0; i < 10; i++) more.put(i, "v" + i);
            for (Map<Object, Object> x : List.of(m, ref)) {
                x.put("a", 1);
                x.put("AaAa", 2);
                x.put("BBBB", 3); // same hash as "AaAa"
                x.put("AaBB", 8); // and again
                x.put(null, 4); // same hash as 0
                x.put("n", null);
                assertEquals(1, x.put("a", 5));
                assertEquals(2, x.get("AaAa"));
                assertTrue(x.containsKey("n"));
                assertEquals(3, x.remove("BBBB"));
                assertNull(x.remove("zz"));
                x.putAll(more);
                assertEquals(7, x.get("a"));
                assertEquals(4, x.get(null));
                // Removes the Integer keys 0 to 3 through the keySet iterator.
                removeIf(x.keySet().iterator(), k -> k instanceof Integer && (Integer) k < 4);
                removeIf(x.values().iterator(), v -> "v4".equals(v) || "v5".equals(v));
                // Removes keys 6 and 7 through the entrySet iterator and checks that setValue on
                // "AaAa" returns the old 2.
                for (Iterator<Map.Entry<Object, Object>> it = x.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Object, Object> e = it.next();
                    if ("v6".equals(e.getValue()) || "v7".equals(e.getValue())) it.remove();
                    else if ("AaAa".equals(e.getKey())) assertEquals(2, e.setValue(20));
                }
            }
            assertEquals(ref, new HashMap<>(m));
            // The keys left are "a", "AaAa", "AaBB", null, "n", 8 and 9: "BBBB" and the keys 0 to
            // 7 were removed, which gives 7.
            assertEquals(7, m.size());
        }

        /**
         * Uses Iterator.remove, so removal is tested through each view's own iterator rather than
         * through Map.remove.
         */
        private static void removeIf(Iterator<Object> it, Predicate<Object> p) {
            while (it.hasNext()) if (p.test(it.next())) it.remove();
        }

        @Test
        public void typefaceLoaderModes() {
            // With 1 the lock is a plain Object. With 0 the lock is another TypefaceLoader whose
            // own lock is a plain Object.
            assertSame(Object.class, new TypefaceLoader(1).lock.getClass());
            TypefaceLoader other = new TypefaceLoader(0);
            assertSame(Object.class, ((TypefaceLoader) other.lock).lock.getClass());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        @Test
        public void dispatchRunsEachTag() {
            LifecycleCheckCallbacks task = new LifecycleCheckCallbacks();
            // Tag 0 stores the value in task.value. The four-argument constructor takes the value
            // first and has the same effect.
            new DispatchRunnable(task, 0, "v").run();
            assertEquals("v", task.value);
            new DispatchRunnable("w", task, 0, false).run();
            assertEquals("w", task.value);

            Application app = RuntimeEnvironment.getApplication();
            app.registerActivityLifecycleCallbacks(task);
            // Tag 1 with the Application unregisters task. This is checked by reading the private
            // mActivityLifecycleCallbacks list through reflection.
            new DispatchRunnable(task, 1, app).run();
            assertFalse(((ArrayList<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")).contains(task));

            // Tag 2 with plain Objects only has to run without throwing.
            new DispatchRunnable(new Object(), 2, new Object()).run();

            FontTargetHolder holder = new FontTargetHolder();
            // Runs before a listener is set, so it records nothing; got ends with only one
            // Typeface, from the second run.
            new DispatchRunnable(holder, 3, Typeface.DEFAULT).run();
            List<Object> got = new ArrayList<>();
            holder.listener = got::add;
            new DispatchRunnable(holder, 3, Typeface.DEFAULT).run();
            // Tag 7 passes "x" to the ArgumentHandler, so got ends as [Typeface.DEFAULT, "x"] in
            // call order.
            new DispatchRunnable((callbacks.ArgumentHandler) got::add, 7, "x").run();
            assertEquals(List.of(Typeface.DEFAULT, "x"), got);
        }

        @Test
        public void activityFactoriesAndRequestCodes() {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(new ActivityValueFactory(a, 1).invoke() instanceof FullyDrawnReporter);
            assertTrue(new ActivityValueFactory(a, 2).invoke() instanceof OnBackPressedDispatcher);
            // Argument 3 gives a SavedStateHandlesVM, and a second factory returns the very same
            // instance.
            Object model = new ActivityValueFactory(a, 3).invoke();
            assertTrue(model instanceof SavedStateHandlesVM);
            assertSame(model, new ActivityValueFactory(a, 3).invoke());

            a.filePickerLauncher.launch(new android.content.Intent("x"));
            int pick = shadowOf(a).getNextStartedActivityForResult().requestCode;
            a.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION"});
            int permission = shadowOf(a).getLastRequestedPermission().requestCode;
            // Both request codes must be at least 65536 and differ from each other.
            assertTrue(pick >= 65536 && permission >= 65536 && pick != permission);
        }
    }
}
