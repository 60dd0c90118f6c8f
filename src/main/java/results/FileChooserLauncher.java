package results;

import android.content.Intent;

import base.CompatActivity;

/**
 * Launches for one request code: contract kind 2 starts an Intent for a result, kind 1 requests
 * permissions. The outcome goes to callback through the activity.
 */
public final class FileChooserLauncher {
    public final CompatActivity activity;
    public final int requestCode;
    public final b.b_2 callback;
    public final androidx.fragment.app.n_2 contract;

    public FileChooserLauncher(CompatActivity activity, int requestCode, b.b_2 callback, androidx.fragment.app.n_2 contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
        this.contract = contract;
    }

    public final void M(Object input) {
        if (contract.a == 2) {
            activity.startActivityForResult((Intent) input, requestCode);
        } else {
            activity.requestPermissions((String[]) input, requestCode);
        }
    }
}
