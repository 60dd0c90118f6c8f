/*
 * Handles results returned to MainActivity and passes keyboard-inserted content to a view. Kind 0
 * completes the file-chooser callback stored in filePathCallback. Other kinds answer the
 * geolocation prompt stored in pendingGeolocation. Both clear their field afterwards, so each
 * stored callback is answered at most once. commitContent turns an input method's content into a
 * ContentInfoCompat and offers it to the target view.
 */
package app.assets;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import kotlin.Pair;

import ru.elvalio.atlasmap.MainActivity;

/**
 * Kind 0 handles a file-picker activity result. Any other kind handles a location-permission
 * result map. The target must be a MainActivity for onActivityResult, and a View for commitContent.
 */
public final class MainActivityCallback implements ActivityResultCallback {
    public final int kind;
    public final KeyEvent.Callback target;

    public MainActivityCallback(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void onActivityResult(Object obj) {
        KeyEvent.Callback callback = this.target;
        switch (this.kind) {
            case 0:
                ActivityResult activityResult = (ActivityResult) obj;
                MainActivity mainActivity = (MainActivity) callback;
                ValueCallback valueCallback = mainActivity.filePathCallback;
                if (valueCallback != null) {
                    // parseResult turns the result code and intent into the chosen Uri array, or
                    // null on cancellation, in the form the WebView callback expects.
                    valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(activityResult.resultCode, activityResult.data));
                }
                mainActivity.filePathCallback = null;
                return;
            default:
                Map mapMap = (Map) obj;
                boolean z;
                l1: {
                    Collection collectionValues = mapMap.values();
                    // Location counts as granted if any requested permission came back true, and
                    // an empty map gives false. For example, fine false with coarse true grants
                    // access.
                    if (collectionValues == null || !collectionValues.isEmpty()) {
                        Iterator it = collectionValues.iterator();
                        while (it.hasNext()) {
                            if (((Boolean) it.next()).booleanValue()) {
                                z = true;
                                break l1;
                            }
                        }
                    }
                    z = false;
                }
                MainActivity mainActivity2 = (MainActivity) callback;
                Pair pendingPermission = mainActivity2.pendingGeolocation;
                if (pendingPermission != null) {
                    String str = (String) pendingPermission.getFirst();
                    ((GeolocationPermissions.Callback) pendingPermission.getSecond()).invoke(str, z, false);
                }
                mainActivity2.pendingGeolocation = null;
                return;
        }
    }

    public boolean commitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 and later, when flag bit 1 (INPUT_CONTENT_GRANT_READ_URI_PERMISSION) is set,
        // read access to the content URI is requested first, and a failure rejects the content.
        if (sdkInt >= 25 && (i & 1) != 0) {
            try {
                inputContentInfoCompat.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelableC = (Parcelable) inputContentInfoCompat.unwrap();
            // The caller's bundle is copied rather than changed, and the platform InputContentInfo
            // returned by unwrap is added to the copy.
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelableC);
        }
        // The content URI becomes a single-item clip that keeps the description's label and MIME
        // types.
        ClipData clipData = new ClipData(inputContentInfoCompat.getDescription(), new ClipData.Item(inputContentInfoCompat.getContentUri()));
        // The compat builder picks the platform builder on API 31 and later; source 2 is the keyboard.
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clipData, 2);
        builder.setLinkUri(inputContentInfoCompat.getLinkUri());
        builder.setExtras(bundle);
        ContentInfoCompat contentInfoCompat = builder.build();
        // Returns true only when the view consumed all of the content.
        return ViewCompat.performReceiveContent((View) this.target, contentInfoCompat) == null;
    }
}
