/*
 * Serves assets packaged in the app as WebView responses and supports HTTP byte ranges. The
 * constructor registers a single route: the "/assets/" prefix, bound to an AssetHandler that holds
 * this loader, inside an AssetRoutes table. assetResponse reads an asset's length through a file
 * descriptor and closes it. It then passes that length and a stream-opening task to rangeResponse.
 * rangeResponse reads a single-range Range header and answers 206 with a bounded body, 416 when
 * the range falls outside the file, or a full 200 through okResponse.
 */
package app.assets;

import android.content.res.AssetFileDescriptor;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.elvalio.atlasmap.MainActivity;

import androidx.core.util.Pair;

import common.SharedBase;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import route.AssetHandler;
import route.AssetRoute;
import route.AssetRoutes;

/**
 * Загрузчик веб-ассетов, виртуально хостящий содержимое APK по пути /assets/
 * с поддержкой Range-запросов.
 */
public final class WebAssetLoader {

    /**
     * Accepts a bare name of 1 to 64 letters, digits, underscores or hyphens ending in .pmtiles,
     * so "tiles_v2.pmtiles" matches while "../a.pmtiles" or "a/b.pmtiles" does not.
     */
    public static final Regex FILE_NAME_PATTERN = new Regex("^[A-Za-z0-9_-]{1,64}\\.pmtiles$");
    /**
     * Matches exactly one range with both bounds optional, such as "bytes=0-99", "bytes=100-" or
     * "bytes=-500"; a list like "bytes=0-1,5-6" does not match and gets a full 200 response.
     */
    public static final Regex RANGE_PATTERN = new Regex("^bytes=(\\d*)-(\\d*)$");

    public final MainActivity activity;
    public final File directory;
    public final AssetRoutes pathHandler;

    public WebAssetLoader(MainActivity activity, File directory) {
        this.activity = activity;
        this.directory = directory;

        final ArrayList<Pair> routes = new ArrayList<>();
        AssetHandler assets = new AssetHandler(this);
        routes.add(new Pair("/assets/", assets));

        final ArrayList<AssetRoute> handlers = new ArrayList<>();
        for (Pair route : routes) {
            String prefix = (String) route.first;
            AssetHandler handler = (AssetHandler) route.second;
            handlers.add(new AssetRoute(prefix, handler));
        }

        pathHandler = new AssetRoutes(9, handlers);
    }

    public static WebResourceResponse notFoundResponse() {
        return new WebResourceResponse(
                "text/plain",
                "utf-8",
                404,
                "Not Found",
                MapsKt.emptyMap(),
                new ByteArrayInputStream(
                    "Файл не найден".getBytes(Charsets.UTF_8)
                )
        );
    }

    public final WebResourceResponse assetResponse(String assetPath, String rangeHeader) {
        final long totalLength;
        try {
            // The descriptor is opened only to learn the length and is closed before returning;
            // the body stream is opened later through the task. Any IOException here, such as a
            // missing asset, makes the method return null.
            final AssetFileDescriptor fd = this.activity.getAssets().openFd(assetPath);
            try {
                totalLength = fd.getLength();
            } catch (Throwable error) {
                CloseableKt.closeFinally(fd, error);
                throw error;
            }
            fd.close();
        } catch (IOException error) {
            return null;
        }
        return rangeResponse(SharedBase.getMimeType(assetPath), totalLength, rangeHeader, new AssetOpenTask(this, assetPath, 1));
    }

    public static WebResourceResponse rangeResponse(String contentType, long totalLength, String rangeHeader, Function0 createStream) {
        String safeContentType = (contentType != null) ? contentType : "application/octet-stream";
        
        // Accept-Ranges: bytes goes out on every response built here, including 200 and 416.
        LinkedHashMap headers = new LinkedHashMap<>(MapsKt.mapCapacity(1));
        MapsKt.putAll(headers, new kotlin.Pair[]{ new kotlin.Pair("Accept-Ranges", "bytes") });

        // The defaults cover the whole file, 0 to totalLength - 1; for an empty asset end is -1.
        long start = 0L;
        long end = totalLength - 1L;

        if (rangeHeader != null) {
            String normalized = StringsKt.trim((CharSequence) rangeHeader).toString();
            MatchResult matchResult = RANGE_PATTERN.matchEntire(normalized);
            if (matchResult != null) {
                String startText = matchResult.getGroupValues().get(1);
                String endText = matchResult.getGroupValues().get(2);
                
                // Suffix form: "bytes=-500" on a 1000-byte asset gives start 500 and end 999, and
                // a suffix longer than the file clamps start to 0. "bytes=-" or a number too large
                // for a long makes toLongOrNull return null, so the full body is sent.
                if (startText.length() == 0) {
                    Long suffixLength = StringsKt.toLongOrNull(endText);
                    if (suffixLength == null) {
                        return okResponse(safeContentType, headers, createStream, totalLength);
                    }
                    start = Math.max(0L, totalLength - suffixLength);
                    end = totalLength - 1L;
                } else {
                    // "bytes=100-" keeps end at the last byte; an end past the file is clamped, so
                    // "bytes=100-5000" on 1000 bytes ends at 999.
                    Long startVal = StringsKt.toLongOrNull(startText);
                    Long endVal = StringsKt.toLongOrNull(endText);
                    if (startVal == null) {
                        return okResponse(safeContentType, headers, createStream, totalLength);
                    }
                    start = startVal;
                    if (endVal != null) {
                        end = Math.min(endVal, totalLength - 1L);
                    }
                }

                if (start >= totalLength || start > end) {
                    headers.put("Content-Range", "bytes */" + totalLength);
                    return new WebResourceResponse(
                            safeContentType,
                            null,
                            416,
                            "Range Not Satisfiable",
                            headers,
                            new ByteArrayInputStream(new byte[0])
                    );
                }

                // For start 500, end 999, total 1000 the header is "bytes 500-999/1000"; the body
                // has a limit of 1000, of which 500 are skipped, leaving 500 bytes.
                headers.put("Content-Range", "bytes " + start + "-" + end + "/" + totalLength);
                InputStream stream = (InputStream) createStream.invoke();
                // The body starts at start: the skipped bytes count against the limit of end + 1.
                LimitedInputStream body = new LimitedInputStream(stream, end + 1L);
                try {
                    // rangeResponse declares no IOException, so a failure while skipping is
                    // rethrown unchecked.
                    body.skip(start);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return new WebResourceResponse(
                        safeContentType,
                        null,
                        206,
                        "Partial Content",
                        headers,
                        body
                );
            }
        }

        return okResponse(safeContentType, headers, createStream, totalLength);
    }

    /**
     * Sends the whole asset: the stream from createStream is wrapped in a LimitedInputStream
     * capped at length bytes, and the caller's header map is used unchanged.
     */
    public static final WebResourceResponse okResponse(String contentType, LinkedHashMap headers, Function0 createStream, long length) {
        return new WebResourceResponse(
                contentType,
                null,
                200,
                "OK",
                headers,
                new LimitedInputStream((InputStream) createStream.invoke(), length)
        );
    }

    static {
        // --- Подготовка MIME-типов ---
        LinkedHashMap mimeTypes = new LinkedHashMap(MapsKt.mapCapacity(25));
        // Веб-текстовые
        mimeTypes.put("html", "text/html");     mimeTypes.put("htm", "text/html");
        mimeTypes.put("js", "text/javascript"); mimeTypes.put("mjs", "text/javascript");
        mimeTypes.put("css", "text/css");
        // Данные
        mimeTypes.put("json", "application/json");   mimeTypes.put("map", "application/json");
        mimeTypes.put("webmanifest", "application/manifest+json");
        // Карты
        mimeTypes.put("pbf", "application/x-protobuf");
        mimeTypes.put("pmtiles", "application/octet-stream");
        // Картинки
        mimeTypes.put("png", "image/png");   mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("gif", "image/gif");   mimeTypes.put("webp", "image/webp");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("ico", "image/x-icon");
        // Шрифты
        mimeTypes.put("woff", "font/woff");  mimeTypes.put("woff2", "font/woff2");
        mimeTypes.put("ttf", "font/ttf");
        // Остальное
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("xml", "application/xml");
        mimeTypes.put("wasm", "application/wasm");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("ogg", "audio/ogg");
        // Built once at class load; it holds 25 extension keys, lowercase and without the dot,
        // matching the capacity given to mapCapacity.
        MIME_TYPES = mimeTypes;
    }

    public static final LinkedHashMap MIME_TYPES;
}
