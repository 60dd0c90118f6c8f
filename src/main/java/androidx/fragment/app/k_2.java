package androidx.fragment.app;

import app.assets.BackNavigationCallback;

import ru.elvalio.atlasmap.MainActivity;

/** MainActivity's back callback: the page's back hook is asked first. */
public final class k_2 implements Runnable {
    public final MainActivity a;

    public k_2(MainActivity mainActivity) {
        this.a = mainActivity;
    }

    @Override
    public final void run() {
        a.webView.evaluateJavascript("(function(){var b=window.AtlasMapBridge;return !!(b&&b.onBack&&b.onBack());})()",
                new BackNavigationCallback(a));
    }
}
