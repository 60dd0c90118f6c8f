// Stands in for the region server (RegionBridge.getApiBase() or an absolute URL in downloadRegion):
// serves the files of a folder over HTTP on 127.0.0.1, with Range resume (206 / 416).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RegionServer {
    public final HttpServer server;
    public final File dir;

    private RegionServer(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    public static RegionServer start(File dir, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RegionServer rs = new RegionServer(http, dir);
        http.createContext("/", rs::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return rs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            File file = new File(dir, path);
            if (path.contains("..") || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long total = file.length();
            long start = 0;
            long end = total - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            boolean partial = range != null && range.startsWith("bytes=");
            if (partial) {
                String[] se = range.substring(6).split("-", -1);
                start = Long.parseLong(se[0].trim());
                if (!se[1].isBlank()) end = Math.min(end, Long.parseLong(se[1].trim()));
                if (start >= total || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            }
            long length = end - start + 1;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // -1 means no body: the JDK then sends Content-Length: 0 itself.
            ex.sendResponseHeaders(partial ? 206 : 200, length == 0 ? -1 : length);
            try (RandomAccessFile raf = new RandomAccessFile(file, "r");
                 OutputStream out = ex.getResponseBody()) {
                raf.seek(start);
                byte[] buf = new byte[64 * 1024];
                while (length > 0) {
                    int n = raf.read(buf, 0, (int) Math.min(buf.length, length));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    length -= n;
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        RegionServer rs = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + rs.dir.getAbsolutePath() + " on http://127.0.0.1:" + rs.port());
    }
}
