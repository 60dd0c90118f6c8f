/*
 * Runs one of two deferred actions for RegionBridge, chosen by kind. Kind 0 shares the argument as
 * plain text through the system chooser. Any other kind runs the argument as JavaScript in the
 * bridge's WebView and ignores the result.
 */
package app.assets;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.elvalio.atlasmap.MainActivity;
import ru.elvalio.atlasmap.R;

public final class ShareOrEvalTask implements Function0 {
    public final int kind;
    public final RegionBridge bridge;
    public final String argument;

    public ShareOrEvalTask(RegionBridge regionBridge, String str, int i) {
        this.kind = i;
        this.bridge = regionBridge;
        this.argument = str;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                String str = this.argument;
                RegionBridge regionBridge = this.bridge;
                MainActivity mainActivity = regionBridge.host;
                Intent intentPutExtra = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", str);
                try {
                    // The chooser is titled with the app name. If no activity can handle it, a
                    // short toast is shown in place of an exception.
                    mainActivity.startActivity(Intent.createChooser(intentPutExtra, regionBridge.host.getString(R.string.app_name)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(regionBridge.host, R.string.err_no_share_app, 0).show();
                }
                return Unit.INSTANCE;
            default:
                // WebView requires evaluateJavascript to be called on its UI thread, so invoke
                // must run there for this kind.
                this.bridge.webView.evaluateJavascript(this.argument, null);
                return Unit.INSTANCE;
        }
    }
}
