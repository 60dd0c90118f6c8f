/*
 * On back, runs a script in the activity's WebView; BackNavigationCallback gets its answer.
 */
package app.assets;

import ru.elvalio.atlasmap.MainActivity;

/** MainActivity's back callback: the page's back hook is asked first. */
public final class PageBackCallback implements Runnable {
    public final MainActivity activity;

    public PageBackCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // The script yields true only when the bridge and its onBack exist and onBack returns a
        // truthy value.
        activity.webView.evaluateJavascript("(function(){var b=window.AtlasMapBridge;return !!(b&&b.onBack&&b.onBack());})()",
                new BackNavigationCallback(activity));
    }
}
