package base;

import java.util.ArrayList;

/** Observers told once the activity is created; one added later is told at once. */
public final class ActivityLifecycle {
    public final ArrayList<LifecycleObserver> observers = new ArrayList<>();
    public boolean created;

    public final void addObserver(LifecycleObserver observer) {
        if (created) {
            observer.onCreated();
        } else {
            observers.add(observer);
        }
    }

    public final void markCreated() {
        created = true;
        for (LifecycleObserver observer : observers) {
            observer.onCreated();
        }
        observers.clear();
    }
}
