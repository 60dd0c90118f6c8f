package base;

import android.content.Context;

/** Takes back the AppCompat state saved by state.StateProvider. */
public final class ContextReadyListener implements ContextListener {
    public final CompatActivity activity;

    public ContextReadyListener(CompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        // There is no AppCompat delegate to hand the state to, so it is only consumed.
        activity.savedStateController.registry.consumeRestoredState("androidx:appcompat");
    }
}
