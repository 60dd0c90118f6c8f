/*
 * Checks that the app serves its pages and map files from the asset host through its own
 * WebViewClient: bundled assets with MIME types and 404s, region files from app storage with byte
 * ranges, the range rules of WebAssetLoader.rangeResponse and the limits of LimitedInputStream.
 * Requests to other hosts are left to the WebView.
 */
package ru.elvalio.atlasmap;

import static org.junit.Assert.*;

import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import app.assets.*;
import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

public class AssetServingTest extends AppTestBase {
    static final String H = "https://appassets.androidplatform.net";
    /**
     * A 1000-byte pattern whose bytes vary with position, so a wrongly placed slice fails the
     * comparisons.
     */
    static final byte[] B = new byte[1000];
    static { for (int i = 0; i < 1000; i++) B[i] = (byte) (i * 7); }

    @Test
    public void startsPageWithBridgeClientsAndDownloads() {
        // Startup loads the index page from the asset host and installs the bridge, both clients
        // and the download listener.
        assertEquals(H + "/assets/web/index.html", web().getLastLoadedUrl());
        assertSame(activity.jsBridge, web().getJavascriptInterface("AtlasMapNative"));
        assertTrue(activity.jsBridge instanceof RegionBridge);
        assertTrue(web().getWebViewClient() instanceof AtlasWebViewClient);
        assertTrue(web().getWebChromeClient() instanceof AtlasWebChromeClient);
        assertTrue(web().getDownloadListener() instanceof DownloadHandler);
        // Mixed content must stay blocked for pages on the HTTPS asset host.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
    }

    @Test
    public void servesPageAndAssets() throws IOException {
        WebResourceResponse r = get(H + "/assets/web/index.html", null);
        assertEquals(200, r.getStatusCode());
        assertEquals("text/html", r.getMimeType());
        assertEquals(text(activity.getAssets().open("web/index.html")), text(r.getData()));
        r = get(H + "/assets/regions/basemap.pmtiles", null);
        assertEquals("application/octet-stream", r.getMimeType());
        // Bundled .pmtiles assets also advertise byte ranges.
        assertEquals("bytes", r.getResponseHeaders().get("Accept-Ranges"));
        assertEquals(404, get(H + "/assets/web/nope.js", null).getStatusCode());
        // A request to another host gets null, which leaves the WebView to fetch it itself.
        assertNull(get("https://example.com/assets/web/index.html", null));
    }

    @Test
    public void servesRegionFilesWithRanges() throws IOException {
        File dir = new File(activity.getFilesDir(), "regions");
        dir.mkdirs();
        // Region files live under filesDir/regions and are served from /regions/ on the asset
        // host.
        Files.write(new File(dir, "x.pmtiles").toPath(), B);
        String u = H + "/regions/x.pmtiles";
        WebResourceResponse r = get(u, null);
        assertEquals(200, r.getStatusCode());
        assertEquals("bytes", r.getResponseHeaders().get("Accept-Ranges"));
        assertArrayEquals(B, r.getData().readAllBytes());
        r = get(u, "bytes=100-199");
        // Ranges are inclusive, so bytes=100-199 yields 206 with exactly the 100 bytes at 100 to
        // 199.
        assertEquals(206, r.getStatusCode());
        assertArrayEquals(Arrays.copyOfRange(B, 100, 200), r.getData().readAllBytes());
        // A start past the 1000-byte end is unsatisfiable, giving 416.
        assertEquals(416, get(u, "bytes=2000-").getStatusCode());
        // A name with an extra dot or an encoded parent path is refused with 404 rather than
        // resolved.
        assertEquals(404, get(H + "/regions/a.b.pmtiles", null).getStatusCode());
        assertEquals(404, get(H + "/regions/..%2Fx.pmtiles", null).getStatusCode());
        // With no stored file the bundled basemap is served instead; its first seven bytes spell
        // the format name checked below.
        r = get(H + "/regions/basemap.pmtiles", null);
        assertEquals(200, r.getStatusCode());
        byte[] b = r.getData().readAllBytes();
        assertEquals(130, b.length);
        assertEquals("PMTiles", new String(b, 0, 7));
    }

    /**
     * Calls rangeResponse on a 1000-byte body with no path and checks the status, the default MIME
     * type and the body: 206 returns bytes from..999, 416 an empty body, and 200 the whole body
     * from 0.
     */
    static void range(String h, int code, int from) throws IOException {
        WebResourceResponse r = WebAssetLoader.rangeResponse(null, 1000, h, () -> new ByteArrayInputStream(B));
        assertEquals(h, code, r.getStatusCode());
        assertEquals("application/octet-stream", r.getMimeType());
        assertArrayEquals(h, Arrays.copyOfRange(B, from, code == 416 ? from : 1000), r.getData().readAllBytes());
    }

    @Test
    public void rangeRules() throws IOException {
        // A suffix range of 100 means the last 100 bytes: 1000 - 100 = 900 through 999.
        range("bytes=-100", 206, 900);
        range("bytes=900-", 206, 900);
        // An end past the size is clipped, so 990-5000 becomes 990-999 and Content-Range reports
        // that.
        range("bytes=990-5000", 206, 990);
        assertEquals("bytes 990-999/1000", WebAssetLoader.rangeResponse("a/b", 1000, "bytes=990-5000",
                () -> new ByteArrayInputStream(B)).getResponseHeaders().get("Content-Range"));
        // A zero-length suffix cannot be satisfied, so the answer is 416 with no body.
        range("bytes=-0", 416, 1000);
        // A request with several ranges is not split; the whole body comes back with 200.
        range("bytes=0-9,20-29", 200, 0);
    }

    @Test
    public void limitedStreamStopsAtLimit() throws IOException {
        // Wraps the 1000-byte stream with a limit of 5; available reports what is left of the
        // limit, not the source's length.
        LimitedInputStream s = new LimitedInputStream(new ByteArrayInputStream(B), 5);
        assertEquals(5, s.available());
        // One read and a skip of 2 use 3 of the 5 bytes, so the bulk read for 8 yields only 2.
        assertEquals(B[0], (byte) s.read());
        assertEquals(2, s.skip(2));
        assertEquals(2, s.read(new byte[8], 0, 8));
        // Once the limit is used up, reads return -1 and skip returns 0, as at end of stream.
        assertEquals(-1, s.read());
        assertEquals(-1, s.read(new byte[8], 0, 8));
        assertEquals(0, s.skip(5));
        assertEquals(0, s.available());
    }
}
