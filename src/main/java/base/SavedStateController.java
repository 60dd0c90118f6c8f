package base;

import android.os.Bundle;

/** Restores the registry from, and saves it into, the activity's instance state. */
public final class SavedStateController {
    public final SavedStateRegistry registry = new SavedStateRegistry();

    public final void performRestore(Bundle savedInstanceState) {
        registry.restored = savedInstanceState != null
                ? savedInstanceState.getBundle(SavedStateRegistry.KEY) : null;
    }

    public final void performSave(Bundle outState) {
        Bundle states = registry.saveState();
        if (!states.isEmpty()) {
            outState.putBundle(SavedStateRegistry.KEY, states);
        }
    }
}
