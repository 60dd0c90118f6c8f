/*
 * Shared setup for the app's Robolectric tests: it registers the media content provider, builds
 * the main activity through create, start and resume, and gives tests helpers to reach the
 * WebView's shadow, send requests into the app's own WebViewClient, read streams as text and drain
 * the main looper.
 */
package ru.elvalio.atlasmap;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import media.MediaStoreProvider;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity as the system would, with the media provider stand-in registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept so tests can drive later lifecycle steps and configuration changes on the same
     * activity.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // The provider is registered before setup(), so it is present from the activity's first
        // callback.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /** Asks the app's own WebViewClient for a URL, with an optional Range header. */
    protected WebResourceResponse get(String url, String range) {
        return web().getWebViewClient().shouldInterceptRequest(activity.webView, request(url, range));
    }

    protected static WebResourceRequest request(String url, String range) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            // Header names are given in lower case; with no range the request carries no headers
            // at all.
            public Map<String, String> getRequestHeaders() { return range == null ? Map.of() : Map.of("range", range); }
        };
    }

    protected static String text(InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs what is posted to the main thread, one task at a time, and returns each script the WebView evaluated. */
    protected List<String> runPosted() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> scripts = new ArrayList<>();
        String last = web().getLastEvaluatedJavascript();
        // Keeps going while a task is ready or a later one is still scheduled, so delayed posts
        // run too.
        while (!looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() > 0) {
            looper.runOneTask();
            String now = web().getLastEvaluatedJavascript();
            // Compares by reference and reads only the last script after each task, so at most one
            // script per task is recorded.
            if (now != last) {
                scripts.add(now);
                last = now;
            }
        }
        return scripts;
    }
}
