/*
 * Connects WebView page events to MainActivity. JavaScript console output goes to logcat at a
 * level chosen through ConsoleLevelMap. Geolocation prompts are granted, refused or held while a
 * runtime permission request runs. File-chooser requests are passed to the activity's picker
 * launcher. The pending geolocation and file-chooser callbacks are kept in activity fields until a
 * result answers and clears them.
 */
package app.assets;

import android.content.ActivityNotFoundException;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.text.StringsKt;

import ru.elvalio.atlasmap.MainActivity;

public final class AtlasWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AtlasWebChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String str = "[js] " + consoleMessage.message() + " (" + StringsKt.substringAfterLast(consoleMessage.sourceId(), '/', consoleMessage.sourceId()) + ":" + consoleMessage.lineNumber() + ")";
        ConsoleMessage.MessageLevel messageLevelMessageLevel = consoleMessage.messageLevel();
        // A null level maps to -1, which, like code 0, falls through to info logging.
        int i = messageLevelMessageLevel == null ? -1 : ConsoleLevelMap.LEVEL_CODES[messageLevelMessageLevel.ordinal()];
        if (i == 1) {
            Log.e("AtlasMap", str);
        } else if (i == 2) {
            Log.w("AtlasMap", str);
        } else {
            Log.i("AtlasMap", str);
        }
        // Returning true marks the message as handled.
        return true;
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        this.activity.pendingGeolocation = null;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
        // Any origin other than the app's own asset host is refused at once, and the refusal is
        // not retained.
        if (!str.startsWith("https://appassets.androidplatform.net")) {
            callback.invoke(str, false, false);
            return;
        }
        MainActivity mainActivity = this.activity;
        String str2 = "android.permission.ACCESS_FINE_LOCATION";
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when fine or coarse location is
        // already held, so the origin is allowed without asking.
        if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            callback.invoke(str, true, false);
            return;
        }
        Pair pendingPermission = mainActivity.pendingGeolocation;
        // Only one prompt is kept pending, so an older one is refused before the new one replaces
        // it and its callback is not left unanswered.
        if (pendingPermission != null) {
            String str3 = (String) pendingPermission.getFirst();
            ((GeolocationPermissions.Callback) pendingPermission.getSecond()).invoke(str3, false, false);
        }
        mainActivity.pendingGeolocation = new Pair(str, callback);
        // The permission result reaches MainActivityCallback, which answers pendingGeolocation and
        // then clears it.
        mainActivity.permissionLauncher.launch(new String[]{str2, "android.permission.ACCESS_COARSE_LOCATION"});
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        ValueCallback valueCallback2 = mainActivity.filePathCallback;
        // A previous chooser that is still waiting is completed with null before the new callback
        // is stored.
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        mainActivity.filePathCallback = valueCallback;
        try {
            mainActivity.filePickerLauncher.launch(fileChooserParams.createIntent());
            return true;
        } catch (ActivityNotFoundException e) {
            mainActivity.filePathCallback = null;
            return false;
        }
    }
}
