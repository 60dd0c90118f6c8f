/*
 * Runs RegionBridge region downloads against a RegionServer that serves a temporary folder holding
 * f.pmtiles, which is 300000 seeded random bytes starting with "PMTiles". Each test starts the
 * server on a free port and points the bridge's API base at it; a download fills
 * regions/<slug>.pmtiles.part under the files dir, and the finished file is
 * regions/<slug>.pmtiles. Progress, done and error reports are checked as JavaScript strings
 * returned by runPosted once the download stops. Extra handlers added to rs.server test slow
 * bodies, whole-file answers and redirects. The last tests call the TileDownloader.Companion
 * helpers for total length and signature directly.
 */
package ru.elvalio.atlasmap;

import static org.junit.Assert.*;

import app.assets.RegionBridge;
import app.assets.TileDownloader;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.RegionServer;

public class RegionDownloadTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    RegionServer rs;
    File dir;
    RegionBridge b;
    /**
     * Built per test instance, and up() writes it to disk before each test.
     */
    byte[] data = pm(300_000);

    @Before
    public void up() throws Exception {
        dir = tmp.getRoot();
        Files.write(new File(dir, "f.pmtiles").toPath(), data);
        rs = RegionServer.start(dir, 0);
        b = activity.jsBridge;
        b.setApiBase("http://127.0.0.1:" + rs.port());
    }

    @After
    public void down() {
        rs.stop();
    }

    /**
     * Seeding Random with n makes the same bytes on every run. The first 7 bytes are then
     * overwritten with the ASCII text "PMTiles".
     */
    static byte[] pm(int n) {
        byte[] d = new byte[n];
        new Random(n).nextBytes(d);
        System.arraycopy("PMTiles".getBytes(), 0, d, 0, 7);
        return d;
    }

    String u(String p) {
        return "http://127.0.0.1:" + rs.port() + p;
    }

    File f(String s) {
        return new File(activity.getFilesDir(), "regions/" + s + ".pmtiles");
    }

    File part(String s) {
        return new File(f(s).getPath() + ".part");
    }

    void await(String s) throws InterruptedException {
        // Waits at most 500 × 20 ms, about 10 s.
        for (int i = 0; i < 500 && b.isDownloading(s); i++) Thread.sleep(20);
        assertFalse(b.isDownloading(s));
    }

    /**
     * downloadRegion must accept the request first; the posted scripts are collected only after
     * the download stops.
     */
    List<String> dl(String s, String url) throws Exception {
        assertTrue(b.downloadRegion(s, url));
        await(s);
        return runPosted();
    }

    String all(List<String> l) {
        return String.join("\n", l);
    }

    void whole(String s) throws Exception {
        assertArrayEquals(data, Files.readAllBytes(f(s).toPath()));
    }

    @Test
    public void downloadsRegion() throws Exception {
        // A path starting with / is resolved against the API base set in up().
        List<String> s = dl("a", "/f.pmtiles");
        assertTrue(s.get(0).contains("window.AtlasMapBridge"));
        assertTrue(s.get(0).contains("b.onRegionProgress(\"a\",0,300000)"));
        assertTrue(s.get(s.size() - 1).contains("b.onRegionDone(\"a\",300000)"));
        whole("a");
        assertTrue(b.listRegions().contains("{\"slug\":\"a\",\"size\":300000"));
    }

    @Test
    public void resumesPart() throws Exception {
        // A 100000-byte part makes the first progress report start at 100000, not 0.
        Files.write(part("b").toPath(), Arrays.copyOf(data, 100_000));
        List<String> s = dl("b", u("/f.pmtiles"));
        assertTrue(s.get(0).contains("onRegionProgress(\"b\",100000,300000)"));
        whole("b");
    }

    @Test
    public void cancelStopsDownload() throws Exception {
        // Sends 3000 × 100 = 300000 bytes with 20 ms pauses, about 60 s, so the cancel lands
        // mid-transfer.
        rs.server.createContext("/slow", ex -> {
            // Chunked: a cancelled response of known length may be drained by the JDK for seconds.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream o = ex.getResponseBody()) {
                for (int i = 0; i < 3000; i++) {
                    o.write(data, i * 100, 100);
                    o.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
            }
        });
        assertTrue(b.downloadRegion("c", u("/slow")));
        // Waits until the part file has bytes, so the cancel hits a running transfer.
        for (int i = 0; i < 500 && part("c").length() == 0; i++) Thread.sleep(20);
        b.cancelDownload("c");
        await("c");
        // Cancelling deletes the part file and must not post onRegionError.
        assertFalse(part("c").exists());
        assertFalse(all(runPosted()).contains("onRegionError"));
    }

    @Test
    public void errorsReachPage() throws Exception {
        // 200 zero bytes, which should fail the PMTiles signature check.
        Files.write(new File(dir, "t.pmtiles").toPath(), new byte[200]);
        // The slug "a.b" is refused at once, yet an error for it still reaches the page through
        // runPosted.
        assertFalse(b.downloadRegion("a.b", u("/f.pmtiles")));
        // With an empty API base, the relative URL is refused.
        b.setApiBase("");
        assertFalse(b.downloadRegion("d", "/f.pmtiles"));
        String s = all(runPosted()) + all(dl("e", u("/t.pmtiles"))) + all(dl("g", u("/none.pmtiles")));
        for (String x : new String[] {"a.b", "d", "e"}) assertTrue(x, s.contains("b.onRegionError(\"" + x + "\","));
        assertTrue(s.matches("(?s).*b\\.onRegionError\\(\"g\",\"[^\"]*HTTP 404\"\\).*"));
        // A download that fails the signature check leaves neither the final file nor the part.
        assertFalse(f("e").exists() || part("e").exists());
    }

    /**
     * The connection answers only the Content-Range and Content-Length headers, returns null for
     * any other header, and never connects.
     */
    static HttpURLConnection conn(String range, String len) throws Exception {
        return new HttpURLConnection(new URL("http://127.0.0.1/")) {
            public String getHeaderField(String n) {
                return n.equalsIgnoreCase("Content-Range") ? range : n.equalsIgnoreCase("Content-Length") ? len : null;
            }
            public void disconnect() {}
            public boolean usingProxy() { return false; }
            public void connect() {}
        };
    }

    @Test
    public void totalLength() throws Exception {
        TileDownloader.Companion t = TileDownloader.Companion;
        // For 206, the total after / is used (1000). When the total is *, the offset plus
        // Content-Length is used: 100 + 900 = 1000. With neither header the result is -1.
        assertEquals(1000, t.parseTotalLength(conn("bytes 100-999/1000", "900"), 206, 100));
        assertEquals(1000, t.parseTotalLength(conn("bytes 100-999/*", "900"), 206, 100));
        assertEquals(-1, t.parseTotalLength(conn(null, null), 206, 100));
        // For 200, Content-Length is used (500) and Content-Range is ignored.
        assertEquals(500, t.parseTotalLength(conn("bytes 0-9/1000", "500"), 200, 0));
        assertEquals(-1, t.parseTotalLength(conn(null, null), 200, 0));
    }

    @Test
    public void pmTilesSignature() throws Exception {
        File x = new File(dir, "x");
        // 126 bytes fail and 127 bytes with the signature pass, while 127 zero bytes fail.
        Files.write(x.toPath(), Arrays.copyOf(data, 126));
        assertFalse(TileDownloader.Companion.isPmTiles(x));
        Files.write(x.toPath(), Arrays.copyOf(data, 127));
        assertTrue(TileDownloader.Companion.isPmTiles(x));
        Files.write(x.toPath(), new byte[127]);
        assertFalse(TileDownloader.Companion.isPmTiles(x));
    }

    @Test
    public void resumeRestartsFromZero() throws Exception {
        // The part is larger than the 300000-byte file, so the server answers the Range with 416,
        // and the download restarts from 0.
        Files.write(part("h").toPath(), new byte[400_000]);
        assertTrue(dl("h", u("/f.pmtiles")).get(0).contains("onRegionProgress(\"h\",0,300000)"));
        whole("h");
        // /all ignores Range and sends the whole body with 200, so the 100000-byte part must be
        // replaced rather than appended to.
        rs.server.createContext("/all", ex -> {
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        Files.write(part("i").toPath(), new byte[100_000]);
        dl("i", u("/all"));
        whole("i");
    }

    @Test
    public void followsRedirects() throws Exception {
        // /r/k redirects to the relative k-1, and /r/0 to ../f.pmtiles. So /r/4 takes 5 hops and
        // succeeds, while /r/5 needs 6 hops and must fail.
        rs.server.createContext("/r/", ex -> {
            int k = Integer.parseInt(ex.getRequestURI().getPath().substring(3));
            ex.getResponseHeaders().set("Location", k > 0 ? String.valueOf(k - 1) : "../f.pmtiles");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        // A 302 without Location must end in an error whose text ends in "HTTP 302".
        rs.server.createContext("/noloc", ex -> {
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        assertTrue(all(dl("j", u("/r/4"))).contains("onRegionDone(\"j\""));
        whole("j");
        assertTrue(all(dl("k", u("/r/5"))).contains("b.onRegionError(\"k\","));
        assertTrue(all(dl("l", u("/noloc"))).contains("HTTP 302\")"));
    }
}
