/*
 * Receives the string result of a JavaScript check run when back is pressed. A "true" result means
 * the page handled the press itself. Otherwise the WebView steps back through its history, and
 * with no history left the task moves to the background.
 */
package app.assets;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import ru.elvalio.atlasmap.MainActivity;

public final class BackNavigationCallback implements ValueCallback {
    public final MainActivity activity;

    public BackNavigationCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        if ("true".equals((String) obj)) {
            return;
        }
        MainActivity mainActivity = this.activity;
        WebView webView = mainActivity.webView;
        if (webView.canGoBack()) {
            WebView webView2 = mainActivity.webView;
            webView2.goBack();
            return;
        }
        mainActivity.moveTaskToBack(true);
    }
}
