/*
 * Tests how downloads started in the WebView and files saved through the JS bridge end up: data
 * URLs are decoded and saved, blob URLs are handed back to the page, http URLs are queued with
 * DownloadManager, and other schemes give a failure toast. Saved files are read back from
 * media-downloads under the files dir, and each wait depends on the saved toast appearing. The
 * last test pins the rules of MainActivity.sanitizeFileName.
 */
package ru.elvalio.atlasmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;
import android.webkit.DownloadListener;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTestBase {
    DownloadListener dl() {
        return web().getDownloadListener();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so posted
     * toasts run, until the latest toast is the saved message for name. It then returns the file's
     * text, so it must follow the call that starts the save.
     */
    String saved(String name) throws Exception {
        String want = activity.getString(R.string.msg_saved_toast, name);
        for (int i = 0; i < 500 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(want, ShadowToast.getTextOfLatestToast());
        return Files.readString(new File(activity.getFilesDir(), "media-downloads/" + name).toPath());
    }

    /**
     * Checks only the latest toast and never idles the looper, so it suits outcomes that are
     * already shown when the call returns.
     */
    void toast(int id) {
        assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataUrlsSavedToDownloads() throws Exception {
        // The saved name comes from the filename in the Content-Disposition argument, and the
        // base64 payload is expected to decode to "Hi".
        dl().onDownloadStart("data:text/plain;base64,SGk=", "ua", "attachment; filename=\"a.txt\"", "text/plain", 2);
        assertEquals("Hi", saved("a.txt"));
        // A data URL without ;base64 is percent-decoded, so %20 becomes a space.
        dl().onDownloadStart("data:,Hello%20World", "ua", "attachment; filename=\"b.txt\"", "text/plain", 11);
        assertEquals("Hello World", saved("b.txt"));
    }

    @Test
    public void blobUrlHandedToPage() {
        String u = "blob:https://appassets.androidplatform.net/1-2";
        // The blob URL is not fetched natively; the page gets JavaScript that calls
        // AtlasMapNative.saveFile with the URL as a JSON-quoted string.
        dl().onDownloadStart(u, "ua", null, "image/png", 5);
        String js = web().getLastEvaluatedJavascript();
        assertTrue(js, js.contains("AtlasMapNative.saveFile") && js.contains(JSONObject.quote(u)));
    }

    @Test
    public void httpQueuedWithDownloadManager() {
        dl().onDownloadStart("https://h.example/get?id=3", "ua", "attachment; filename=\"r.gpx\"", "application/gpx+xml", 9);
        // Index 0 is the first request the shadow DownloadManager recorded, and its title is the
        // Content-Disposition filename.
        DownloadManager.Request q = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("https://h.example/get?id=3", shadowOf(q).getUri().toString());
        assertEquals("r.gpx", shadowOf(q).getTitle().toString());
        toast(R.string.hint_downloaded);
    }

    @Test
    public void unknownSchemeFails() {
        dl().onDownloadStart("ftp://h/f", "ua", null, null, 0);
        toast(R.string.error_download_failed);
    }

    @Test
    public void bridgeSavesBase64() throws Exception {
        assertTrue(activity.jsBridge.saveFile("n.csv", "text/csv", "eCx5"));
        assertEquals("x,y", saved("n.csv"));
        // With a null mime type and a one-character payload, saveFile returns false.
        assertFalse(activity.jsBridge.saveFile("m.txt", null, "a"));
    }

    @Test
    public void sanitizeFileNameRules() {
        // Each of / : * ? becomes an underscore, so "a/b:c*?.txt" gives "a_b_c__.txt".
        assertEquals("a_b_c__.txt", MainActivity.sanitizeFileName("a/b:c*?.txt", null));
        // Leading and trailing spaces and dots are trimmed, so " ..a b. . " gives "a b".
        assertEquals("a b", MainActivity.sanitizeFileName(" ..a b. . ", null));
        // The input is 80 + 115 + 5 = 200 characters, and the result keeps the last 120, so the
        // extension survives.
        assertEquals("a".repeat(115) + "b.pdf", MainActivity.sanitizeFileName("c".repeat(80) + "a".repeat(115) + "b.pdf", null));
        // An empty or all-dot name falls back to atlasmap- followed by 8 digits, a dash and 6
        // digits.
        assertTrue(MainActivity.sanitizeFileName("", null).matches("atlasmap-\\d{8}-\\d{6}"));
        assertTrue(MainActivity.sanitizeFileName("...", null).matches("atlasmap-\\d{8}-\\d{6}"));
        // The mime type is matched ignoring case and parameters, and its extension is added only
        // when the name has none. An unknown type adds nothing.
        assertEquals("r.csv", MainActivity.sanitizeFileName("r", "Text/CSV; charset=utf-8"));
        assertEquals("r.gpx", MainActivity.sanitizeFileName("r.gpx", "text/csv"));
        assertEquals("r", MainActivity.sanitizeFileName("r", "foo/bar"));
    }
}
