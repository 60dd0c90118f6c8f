/*
 * Exercises the page's native bridge and the WebView clients from the app's side: link handling,
 * sharing, location hints and geolocation prompts, the file chooser, a setting that outlives the
 * activity, and the region files kept under filesDir/regions with their slug rules and base64
 * range reads. Bridge calls that start activities post their work to the main thread, so those
 * tests run the posted tasks before checking started intents or toasts.
 */
package ru.elvalio.atlasmap;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import app.assets.RegionBridge;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTestBase {
    private RegionBridge b() { return activity.jsBridge; }

    private Intent next() { return shadowOf(activity).getNextStartedActivity(); }

    /**
     * Writes a region file of n patterned bytes under filesDir/regions; it relies on that
     * directory already existing, since Files.write does not create it.
     */
    private File put(String name, int n) throws Exception {
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = (byte) (i * 7);
        File f = new File(activity.getFilesDir(), "regions/" + name);
        Files.write(f.toPath(), d);
        return f;
    }

    /**
     * readRange returns base64 text, and decoding it yields the raw bytes that were read.
     */
    private byte[] rr(String slug, long off, int len) {
        return Base64.getDecoder().decode(b().readRange(slug, off, len));
    }

    private void assertView(String url) {
        // Takes the next activity the app started and checks it is a VIEW intent for the given
        // URL.
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    @Test
    public void links() {
        WebViewClient c = web().getWebViewClient();
        // Links on the asset host stay in the WebView (false) and start nothing; other hosts are
        // handed to an outside app (true).
        assertFalse(c.shouldOverrideUrlLoading(activity.webView, request("https://appassets.androidplatform.net/a", null)));
        assertNull(next());
        assertTrue(c.shouldOverrideUrlLoading(activity.webView, request("https://example.org/x", null)));
        assertView("https://example.org/x");
        // openExternal posts its work, so runPosted must run before the intent is checked.
        b().openExternal("geo:1,2");
        runPosted();
        assertView("geo:1,2");
        // javascript: and file: URLs are refused, so no activity is started for either.
        b().openExternal("javascript:alert(1)");
        b().openExternal("file:///x");
        runPosted();
        assertNull(next());
    }

    @Test
    public void noLinkApp() {
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // app must fall back to its no-app toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        b().openExternal("https://example.org/x");
        runPosted();
        assertEquals(activity.getString(R.string.err_no_link_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void share() {
        // share wraps an ACTION_SEND plain-text intent inside a chooser.
        b().share("hi");
        runPosted();
        Intent c = next();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("text/plain", s.getType());
        assertEquals("hi", s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void locationHint() throws Exception {
        // Without location permission the hint is an empty string.
        assertEquals("", b().getLocationHint());
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        // With permission but no last known location the hint is still empty.
        assertEquals("", b().getLocationHint());
        Location l = new Location("gps");
        l.setLatitude(1.5);
        l.setLongitude(2.5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
        // Once a last known location exists, the hint is JSON carrying its lat and lon.
        JSONObject o = new JSONObject(b().getLocationHint());
        assertEquals(1.5, o.getDouble("lat"), 0);
        assertEquals(2.5, o.getDouble("lon"), 0);
    }

    @Test
    public void geolocationPrompt() {
        WebChromeClient c = web().getWebChromeClient();
        List<Boolean> got = new ArrayList<>();
        GeolocationPermissions.Callback cb = (o, allow, retain) -> got.add(allow);
        // A page from any other origin is denied at once, without a permission request.
        c.onGeolocationPermissionsShowPrompt("https://example.org", cb);
        assertEquals(List.of(false), got);
        // Grant results for each round: fine only, coarse only, neither; 0 means granted and -1
        // denied.
        int[][] grants = {{0, -1}, {-1, 0}, {-1, -1}};
        for (int i = 0; i < 3; i++) {
            c.onGeolocationPermissionsShowPrompt("https://appassets.androidplatform.net", cb);
            ShadowActivity.PermissionsRequest p = shadowOf(activity).getLastRequestedPermission();
            // A page on the asset host triggers one request for fine and coarse location together,
            // and its callback is not answered until the result arrives.
            assertEquals(List.of(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), List.of(p.requestedPermissions));
            assertEquals(i + 1, got.size());
            // the system's path, which also ends the framework's pending request
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", p.requestCode, -1,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p.requestedPermissions)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants[i]));
            // Either permission is enough: the first two rounds allow and the third denies.
            assertEquals(i < 2, got.get(i + 1));
        }
    }

    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ParseResult {
        // stands in for the WebView provider Robolectric lacks
        @Implementation
        protected static Uri[] parseResult(int code, Intent data) {
            // Only an OK result with data yields a one-URI array; anything else gives null.
            return code == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ParseResult.class)
    public void fileChooser() {
        WebChromeClient.FileChooserParams p = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> cb = got::add;
        Uri u = Uri.parse("content://x/1");
        // First an OK result carrying a URI, then a cancel with no data; each round opens the
        // chooser anew.
        for (Intent data : new Intent[]{new Intent().setData(u), null}) {
            assertTrue(web().getWebChromeClient().onShowFileChooser(activity.webView, cb, p));
            ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
            // The result goes back through onActivityResult with the request code the app used to
            // start the chooser.
            activity.onActivityResult(r.requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        // The callback gets the chosen URI, then null for the cancel, exactly once per chooser.
        assertArrayEquals(new Uri[]{u}, got.get(0));
        assertNull(got.get(1));
        assertEquals(2, got.size());
    }

    @Test
    public void settings() {
        // The value is trimmed before it is stored, and a fresh activity reads it back, so it
        // lasts beyond this bridge instance.
        b().setApiBase("  http://h:1/ ");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://h:1/", a.jsBridge.getApiBase());
        assertEquals("android", b().platform());
        assertEquals("1.0.0", b().version());
    }

    @Test
    public void regions() throws Exception {
        // A .part file beside a region is not listed, but it goes with the region on delete.
        File a = put("a.pmtiles", 3), part = put("a.pmtiles.part", 1);
        JSONArray l = new JSONArray(b().listRegions());
        // Here the stored region a is listed before the bundled basemap, which carries bundled
        // true.
        assertEquals("a", l.getJSONObject(0).getString("slug"));
        assertEquals(3, l.getJSONObject(0).getLong("size"));
        assertEquals("basemap", l.getJSONObject(1).getString("slug"));
        assertTrue(l.getJSONObject(1).getBoolean("bundled"));
        assertTrue(b().isBundled("basemap"));
        // A stored basemap file overrides the bundled one: it is no longer reported bundled and is
        // listed once, without the flag.
        put("basemap.pmtiles", 1);
        assertFalse(b().isBundled("basemap"));
        l = new JSONArray(b().listRegions());
        assertEquals(2, l.length());
        assertFalse(l.getJSONObject(1).has("bundled"));
        // Deleting a region removes its file and its .part file.
        assertTrue(b().deleteRegion("a"));
        assertFalse(a.exists() || part.exists());
        // Deleting the stored basemap succeeds once; the bundled copy cannot be deleted, so the
        // second try returns false.
        assertTrue(b().deleteRegion("basemap"));
        assertFalse(b().deleteRegion("basemap"));
        // An unknown but valid slug counts as deleted, while an invalid slug is refused.
        assertTrue(b().deleteRegion("zz"));
        assertFalse(b().deleteRegion("../x"));
    }

    @Test
    public void slugRules() {
        // Slugs that are empty, contain a dot or slash, or run past 64 characters map to no file.
        for (String s : new String[]{"", "a.b", "../x", "x".repeat(65)}) assertNull(s, b().regionFile(s));
        assertNotNull(b().regionFile("x".repeat(64)));
        // Letters, digits, underscore and hyphen are kept as given, case included, with .pmtiles
        // appended.
        assertEquals(new File(activity.getFilesDir(), "regions/A_b-9.pmtiles"), b().regionFile("A_b-9"));
    }

    @Test
    public void readRangeBounds() throws Exception {
        byte[] d = Files.readAllBytes(put("r.pmtiles", 100).toPath());
        // Offset 5 with length 4 returns bytes 5 to 8.
        assertArrayEquals(Arrays.copyOfRange(d, 5, 9), rr("r", 5, 4));
        // A length past the end is cut to what remains: 100 - 90 = 10 bytes.
        assertArrayEquals(Arrays.copyOfRange(d, 90, 100), rr("r", 90, 1000));
        // A negative offset, a zero length or an offset at the file's end each give an empty
        // string.
        assertEquals("", b().readRange("r", -1, 4));
        assertEquals("", b().readRange("r", 0, 0));
        assertEquals("", b().readRange("r", 100, 1));
        // A file 10 bytes over 4 MiB, read with the largest int length, returns exactly 4 << 20
        // bytes, the cap on a single read.
        put("big.pmtiles", (4 << 20) + 10);
        assertEquals(4 << 20, rr("big", 0, Integer.MAX_VALUE).length);
        // With no stored basemap, ranges are read from the bundled asset.
        byte[] s = activity.getAssets().open("regions/basemap.pmtiles").readAllBytes();
        assertArrayEquals(Arrays.copyOfRange(s, 7, 17), rr("basemap", 7, 10));
    }
}
