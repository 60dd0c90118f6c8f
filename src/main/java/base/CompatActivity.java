/*
 * Adds to a plain Activity a saved-state registry, context listeners, a created lifecycle, result
 * launchers, a model store and back dispatch. Launchers are kept by request code, and the
 * platform's result and permission callbacks go to the launcher whose contract kind matches. Back
 * presses go through a dispatcher that ActivityValueFactory kind 2 makes lazily, with
 * defaultOnBackPressed as its fallback.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ActivityValueFactory;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultContract;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The activity base: saved state, context listeners, result launchers, back dispatch and the
 * view-model store.
 */
public class CompatActivity extends Activity implements ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    /**
     * onCreate restores it first; onSaveInstanceState saves it after the platform.
     */
    public final SavedStateController savedStateController = new SavedStateController();
    // Told once the activity is created.
    public final ActivityLifecycle lifecycle = new ActivityLifecycle();
    /**
     * Runs each task at once on the calling thread.
     */
    public final Executor fullyDrawnExecutor = Runnable::run;
    // The OnBackPressedDispatcher, made on first use.
    public final LazyValue backPressedDispatcher = new LazyValue(new ActivityValueFactory(this, 2));
    /**
     * A listener added after onCreate has run is not called.
     */
    public final ArrayList<ContextListener> contextListeners = new ArrayList<>();
    public final HashMap<Integer, ActivityResultLauncher> launchers = new HashMap<>();
    // Request codes: a random start from 65536, then each next one.
    public final RequestCodeSequence requestCodes = new RequestCodeSequence(code -> (Integer) code + 1);
    public final ViewModelStore viewModelStore = new ViewModelStore();

    public final void addContextListener(ContextListener listener) {
        contextListeners.add(listener);
    }

    /**
     * Skips codes already in launchers: if the random start is 70000 and 70000 is taken, the next
     * code tried is 70001. Each call gets a fresh iterator, so each registration starts from a new
     * random value.
     */
    public final ActivityResultLauncher registerForResult(ActivityResultCallback callback, ActivityResultContract contract) {
        Iterator<Object> it = requestCodes.iterator();
        int requestCode = (Integer) it.next();
        while (launchers.containsKey(requestCode)) {
            requestCode = (Integer) it.next();
        }
        ActivityResultLauncher launcher = new ActivityResultLauncher(this, requestCode, callback, contract);
        launchers.put(requestCode, launcher);
        return launcher;
    }

    @Override
    public final ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * Order matters: listeners such as ContextReadyListener consume restored state, so the
     * registry is restored before they run, and markCreated comes last so observers fire after
     * super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        savedStateController.performRestore(savedInstanceState);
        for (ContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        lifecycle.markCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The registry's Bundle is added only when a provider exists, so otherwise outState gains
        // no key.
        super.onSaveInstanceState(outState);
        savedStateController.performSave(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a launcher with contract kind 2 gets the result, wrapped as ActivityResult;
        // anything else goes to the platform.
        ActivityResultLauncher launcher = launchers.get(requestCode);
        if (launcher != null && launcher.contract.kind == 2) {
            launcher.callback.onActivityResult(new ActivityResult(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityResultLauncher launcher = launchers.get(requestCode);
        if (launcher != null && launcher.contract.kind == 1) {
            // An interrupted request has no permissions and gives an empty map.
            Map<String, Boolean> granted = new LinkedHashMap<>();
            // Pairs permissions with grant results by index, up to the shorter array: [CAMERA]
            // with [PERMISSION_GRANTED] gives {CAMERA=true}, and any other result gives false.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            launcher.callback.onActivityResult(granted);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        ((OnBackPressedDispatcher) backPressedDispatcher.get()).onBackPressed();
    }

    // The activity's own back, used when no callback takes the press.
    public final void defaultOnBackPressed() {
        super.onBackPressed();
    }
}
