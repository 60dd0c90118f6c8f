package state;

import android.os.Bundle;

import base.CompatActivity;
import base.SavedStateRegistry;

/** The "androidx:appcompat" state. The app sets no local night mode, so there is nothing to keep. */
public final class StateProvider implements SavedStateRegistry.Provider {
    public final CompatActivity activity;

    public StateProvider(CompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        return new Bundle();
    }
}
