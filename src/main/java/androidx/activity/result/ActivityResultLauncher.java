package androidx.activity.result;

import android.content.Intent;

import base.CompatActivity;

/**
 * Launches for one request code: contract kind 2 starts an Intent for a result, kind 1 requests
 * permissions. The outcome goes to callback through the activity.
 */
public final class ActivityResultLauncher {
    public final CompatActivity activity;
    public final int requestCode;
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;

    public ActivityResultLauncher(CompatActivity activity, int requestCode, ActivityResultCallback callback, ActivityResultContract contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.contract = contract;
    }

    public final void launch(Object input) {
        if (contract.kind == 2) {
            activity.startActivityForResult((Intent) input, requestCode);
        } else {
            activity.requestPermissions((String[]) input, requestCode);
        }
    }
}
