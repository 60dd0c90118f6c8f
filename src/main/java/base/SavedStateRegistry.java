package base;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Providers by key. Each one's Bundle is saved under its key, and after recreation it is handed
 * back once by consumeRestoredState.
 */
public final class SavedStateRegistry {
    // Where the providers' Bundles are kept in the activity's instance state.
    public static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

    public interface Provider {
        Bundle saveState();
    }

    public final LinkedHashMap<String, Provider> providers = new LinkedHashMap<>();
    public Bundle restored;

    public final void registerProvider(String key, Provider provider) {
        providers.put(key, provider);
    }

    // The Bundle restored under key, or null; a second call gives null.
    public final Bundle consumeRestoredState(String key) {
        if (restored == null) {
            return null;
        }
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        if (restored.isEmpty()) {
            restored = null;
        }
        return state;
    }

    public final Bundle saveState() {
        Bundle states = new Bundle();
        for (Map.Entry<String, Provider> entry : providers.entrySet()) {
            states.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        return states;
    }
}
