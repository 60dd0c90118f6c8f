package base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.G_2;
import androidx.activity.n_2;
import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import results.FileChooserLauncher;

/**
 * The activity base: saved state, context listeners, result launchers, back dispatch and the
 * view-model store.
 */
public class CompatActivity extends Activity implements L_2, androidx.lifecycle.h_2 {
    public final SavedStateController savedStateController = new SavedStateController();
    // Told once the activity is created.
    public final ActivityLifecycle a = new ActivityLifecycle();
    public final Executor f_3 = Runnable::run;
    // The G_2, made on first use.
    public final LazyValue backPressedDispatcher = new LazyValue(new n_2(this, 2));
    public final ArrayList<ContextListener> contextListeners = new ArrayList<>();
    public final HashMap<Integer, FileChooserLauncher> launchers = new HashMap<>();
    // Request codes: a random start from 65536, then each next one.
    public final g0.c requestCodes = new g0.c(code -> (Integer) code + 1);
    public final K_2 viewModelStore = new K_2();

    public final void addContextListener(ContextListener listener) {
        contextListeners.add(listener);
    }

    public final FileChooserLauncher registerForResult(b.b_2 callback, androidx.fragment.app.n_2 contract) {
        Iterator<Object> it = requestCodes.iterator();
        int requestCode = (Integer) it.next();
        while (launchers.containsKey(requestCode)) {
            requestCode = (Integer) it.next();
        }
        FileChooserLauncher launcher = new FileChooserLauncher(this, requestCode, callback, contract);
        launchers.put(requestCode, launcher);
        return launcher;
    }

    @Override
    public final K_2 b() {
        return viewModelStore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        savedStateController.performRestore(savedInstanceState);
        for (ContextListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        super.onCreate(savedInstanceState);
        a.markCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateController.performSave(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileChooserLauncher launcher = launchers.get(requestCode);
        if (launcher != null && launcher.contract.a == 2) {
            launcher.callback.a(new b.a_2(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FileChooserLauncher launcher = launchers.get(requestCode);
        if (launcher != null && launcher.contract.a == 1) {
            // An interrupted request has no permissions and gives an empty map.
            Map<String, Boolean> granted = new LinkedHashMap<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            launcher.callback.a(granted);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        ((G_2) backPressedDispatcher.get()).c();
    }

    // The activity's own back, used when no callback takes the press.
    public final void defaultOnBackPressed() {
        super.onBackPressed();
    }
}
