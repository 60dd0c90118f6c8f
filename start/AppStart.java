// The start: launches MainActivity under Robolectric (the app's host here), with the media provider
// and region server from stubs/, and prints what the app shows.
// Run from the project folder: mvn -q test-compile exec:exec

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import media.MediaStoreProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import ru.elvalio.atlasmap.MainActivity;
import server.RegionServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity once under Robolectric and prints its loaded URL, its bridge object, the
 * region server and the start of the start page.
 */
public class AppStart {
    /**
     * Running Run through JUnitCore lets the Robolectric runner supply Android. The exit code is 0
     * only when the run succeeded and exactly one test ran.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Run {
        @Test
        public void start() throws Exception {
            // The media provider is registered under the authority "media" before the activity is
            // built.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            // The relative folder is resolved against the working directory, and port 0 takes a
            // free port; the server is stopped in finally.
            RegionServer regions = RegionServer.start(new File("src/main/assets/regions"), 0);
            try {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                // The API base is set only after setup() has returned.
                activity.jsBridge.setApiBase("http://127.0.0.1:" + regions.port());
                WebView web = activity.webView;
                // The URL the activity loaded into its WebView, as recorded by the shadow.
                String url = shadowOf(web).getLastLoadedUrl();
                System.out.println("Loaded URL: " + url);
                Object bridge = shadowOf(web).getJavascriptInterface("AtlasMapNative");
                System.out.println("JavaScript interface: AtlasMapNative -> "
                        + (bridge == null ? "none" : bridge.getClass().getName()));
                System.out.println("Region server: " + activity.jsBridge.getApiBase()
                        + " serving " + regions.dir.getAbsolutePath());

                // Asks the activity's WebViewClient to serve that URL for a hand-made GET. A null
                // answer means it is not served locally, so the run fails.
                WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(url));
                if (page == null) {
                    throw new IllegalStateException("the WebViewClient does not serve " + url);
                }
                System.out.println("Start page: " + page.getStatusCode() + " " + page.getMimeType());
                // Reads at most 200 bytes, so a multi-byte UTF-8 character cut at the end prints
                // as a replacement character.
                byte[] head = page.getData().readNBytes(200);
                System.out.println(new String(head, StandardCharsets.UTF_8));
            } finally {
                regions.stop();
            }
        }
    }

    // A plain GET for the main frame, no headers.
    static WebResourceRequest get(String url) {
        // Implements only the six methods it needs; the values are fixed for a main-frame GET.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
