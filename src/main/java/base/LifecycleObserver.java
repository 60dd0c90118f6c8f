/*
 * The one callback that ActivityLifecycle sends, once the activity is created.
 */
package base;

public interface LifecycleObserver {
    void onCreated();
}
