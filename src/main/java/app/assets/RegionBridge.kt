/*
 * Exposes native functions to page JavaScript: a last-known location hint, saving, sharing and
 * opening files, the stored API base address, and offline map regions. Regions are .pmtiles files
 * under filesDir/regions or bundled in assets. Work is wrapped in tasks and posted to the WebView
 * thread through post, which drops them once cancelAll clears accepting. Downloads are tracked by
 * slug in activeDownloads. Results reach the page through callJs, which calls
 * window.AtlasMapBridge methods, and regionFile checks every slug before a file is touched.
 */
package app.assets

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.content.ContextCompat
import app.tasks.PostTask
import org.json.JSONArray
import org.json.JSONObject
import ru.elvalio.atlasmap.MainActivity
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal class RegionBridge(
    @JvmField val activity: MainActivity,
    @JvmField val webView: WebView,
    @JvmField val host: MainActivity,
) {
    private val prefs = activity.getSharedPreferences("atlasmap", Context.MODE_PRIVATE)
    val regionsDir = File(activity.filesDir, "regions").apply { mkdirs() }
    /**
     * A concurrent map, since JavaScript interface methods run on a WebView background thread
     * rather than the main thread; it holds one downloader per slug.
     */
    val activeDownloads = ConcurrentHashMap<String, TileDownloader>()
    /**
     * Written by cancelAll and read by post on other threads.
     */
    @Volatile
    private var accepting = true
    /**
     * Slugs shipped in assets, computed once on first use.
     */
    @Suppress("UNCHECKED_CAST")
    private val bundled: List<String> by lazy { RegionListTask(0, this).invoke() as List<String> }

    // ── геолокация ───────────────────────────────────────────────────────────────────────

    @JavascriptInterface
    fun getLocationHint(): String {
        val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Either permission is enough. Without one, or with no fix or any exception, the result is
        // an empty string.
        if (!granted) return ""
        return try {
            val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Each provider is queried separately, so one that throws is skipped, and the newest
            // fix wins. age_s is whole seconds clamped at zero, so a fix 2500 ms old gives 2.
            lm.allProviders.mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }.maxByOrNull { it.time }?.let { loc ->
                JSONObject()
                    .put("lat", loc.latitude).put("lon", loc.longitude)
                    .put("accuracy", loc.accuracy.toDouble())
                    .put("age_s", ((System.currentTimeMillis() - loc.time).coerceAtLeast(0) / 1000L))
                    .toString()
            } ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // ── сохранение/шаринг файлов ──────────────────────────────────────────────────────────

    @JavascriptInterface
    fun saveFile(name: String, mime: String?, base64Data: String): Boolean {
        // Malformed Base64 returns false at once. True only means the bytes were decoded and
        // handed to post, not that they were written.
        val bytes = try {
            Base64.decode(base64Data, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        post(SaveBytesTask(this, name, mime, bytes))
        return true
    }

    @JavascriptInterface
    fun share(shareText: String) {
        post(ShareOrEvalTask(this, shareText, 0))
    }

    @JavascriptInterface
    fun openExternal(url: String) {
        runCatching { Uri.parse(url) }.getOrNull()?.let { post(AssetOpenTask(this, it, 0)) }
    }

    // ── платформа / настройки ─────────────────────────────────────────────────────────────

    @JavascriptInterface
    fun platform(): String = "android"

    @JavascriptInterface
    fun version(): String = "1.0.0"

    @JavascriptInterface
    fun getApiBase(): String = prefs.getString("apiBase", "") ?: ""

    @JavascriptInterface
    fun setApiBase(url: String?) {
        // Stored trimmed; null is stored as an empty string.
        prefs.edit().putString("apiBase", url?.trim().orEmpty()).apply()
    }

    // ── автономные карты (regions/) ───────────────────────────────────────────────────────

    @JavascriptInterface
    fun isDownloading(slug: String): Boolean = activeDownloads.containsKey(slug)

    @JavascriptInterface
    fun downloadRegion(slug: String, url: String): Boolean {
        val target = regionFile(slug) ?: run {
            callJs("onRegionError", slug, "Неверное имя пакета")
            return false
        }
        // A slug that is already downloading gets true without a second start.
        if (!activeDownloads.containsKey(slug)) {
            val trimmed = url.trim()
            // An absolute http(s) address is kept as is. A path starting with / is appended to
            // apiBase minus its trailing slashes, but only when apiBase starts with http, so a
            // base ending in / and /r.pmtiles join with one slash. Anything else is rejected.
            val absolute = trimmed.takeIf { it.startsWith("http://") || it.startsWith("https://") }
                ?: if (trimmed.startsWith("/")) {
                    // относительный адрес — от настроенного сервера
                    getApiBase().trimEnd('/').takeIf { it.startsWith("http") }?.plus(trimmed)
                } else {
                    null
                }
            if (absolute == null) {
                callJs("onRegionError", slug, "Неверный адрес пакета: укажите адрес сервера в настройках")
                return false
            }
            val downloader = TileDownloader(this, slug, absolute, target)
            // Two concurrent calls can both pass containsKey, but putIfAbsent lets only the first
            // register and start; the other downloader is dropped unstarted.
            if (activeDownloads.putIfAbsent(slug, downloader) == null) {
                downloader.start()
            }
        }
        return true
    }

    @JavascriptInterface
    fun cancelDownload(slug: String) {
        activeDownloads[slug]?.cancel()
    }

    @JavascriptInterface
    fun listRegions(): String {
        val arr = JSONArray()
        val seen = HashSet<String>()
        // Downloaded files come first, sorted by name. A bundled slug is added only when no
        // downloaded file shadows it; it carries bundled:true, has no modified time, and is
        // skipped if openFd fails.
        regionsDir.listFiles { f -> f.extension.equals("pmtiles", ignoreCase = true) }
            ?.sortedBy { it.name }
            ?.forEach { f ->
                val slug = f.nameWithoutExtension
                seen.add(slug)
                arr.put(JSONObject().put("slug", slug).put("size", f.length()).put("modified", f.lastModified()))
            }
        // зашитые в apk регионы — если не перекрыты скачанным файлом
        for (slug in bundled) {
            if (slug !in seen) {
                val len = try {
                    activity.assets.openFd("regions/$slug.pmtiles").use { it.length }
                } catch (e: IOException) {
                    null
                }
                if (len != null) {
                    arr.put(JSONObject().put("slug", slug).put("size", len).put("bundled", true))
                }
            }
        }
        return arr.toString()
    }

    /** Зашитый в apk регион (`assets/regions/`) на диск не распаковывается. */
    @JavascriptInterface
    fun isBundled(slug: String): Boolean = slug in bundled && regionFile(slug)?.isFile != true

    @JavascriptInterface
    fun deleteRegion(slug: String): Boolean {
        // A running download is cancelled and its .part file removed before deleting.
        activeDownloads[slug]?.cancel()
        // With no file on disk, the result is true for a non-bundled slug and false for a bundled
        // one. Otherwise it is the result of delete.
        val f = regionFile(slug) ?: return false
        File(f.path + ".part").delete()
        // without a downloaded file, a bundled region can't be deleted
        return if (!f.exists()) slug !in bundled else f.delete()
    }

    /** RANGE-чтение внутри `filesDir/regions` (или зашитого в apk региона), результат в Base64. */
    @JavascriptInterface
    fun readRange(slug: String, offset: Long, length: Int): String {
        val safe = regionFile(slug) ?: return ""
        // An offset at or past the end also gives an empty string.
        if (offset < 0 || length <= 0) return ""
        // A downloaded file takes precedence over a bundled asset with the same slug.
        if (safe.isFile) {
            return try {
                RandomAccessFile(safe, "r").use { raf ->
                    val available = raf.length() - offset
                    if (available <= 0) return ""
                    // Capped at 4 MiB (4 shl 20) per call. For a 10000-byte file, offset 9000 and
                    // length 5000, available is 1000, so want is 1000.
                    val want = minOf(length.toLong(), available, 4L shl 20).toInt()
                    val buf = ByteArray(want)
                    raf.seek(offset)
                    raf.readFully(buf)
                    Base64.encodeToString(buf, Base64.NO_WRAP)
                }
            } catch (e: IOException) {
                Log.w("AtlasMap", "readRange $slug@$offset: $e")
                ""
            }
        }
        // зашитый в apk регион: читаем прямо из asset
        if (slug in bundled) {
            return try {
                activity.assets.openFd("regions/$slug.pmtiles").use { fd ->
                    val available = fd.length - offset
                    if (available <= 0) return ""
                    val want = minOf(length.toLong(), available, 4L shl 20).toInt()
                    val buf = ByteArray(want)
                    fd.createInputStream().use { input ->
                        var toSkip = offset
                        // skip may return 0 before the end, so one byte is read instead, which
                        // either advances the position or detects end of stream.
                        while (toSkip > 0) {
                            val skipped = input.skip(toSkip)
                            if (skipped <= 0) {
                                if (input.read() < 0) break
                                toSkip--
                            } else {
                                toSkip -= skipped
                            }
                        }
                        var off = 0
                        // read can return fewer bytes than asked, so it loops until want bytes
                        // arrive or the stream ends; a short result is trimmed by copyOf.
                        while (off < want) {
                            val n = input.read(buf, off, want - off)
                            if (n < 0) break
                            off += n
                        }
                        val out = if (off == want) buf else buf.copyOf(off)
                        Base64.encodeToString(out, Base64.NO_WRAP)
                    }
                }
            } catch (e: IOException) {
                Log.w("AtlasMap", "readBundledRange $slug@$offset: $e")
                ""
            }
        }
        return ""
    }

    private fun post(task: () -> Any?) {
        if (accepting) {
            webView.post(PostTask(this, 3, task))
        }
    }

    fun callJs(method: String, vararg args: Any) {
        // Strings become quoted JSON literals and other values use toString, so
        // callJs("onRegionError", "x", "msg") runs b.onRegionError("x","msg"). A missing handler
        // does nothing, and one that throws is only logged.
        val rendered = args.joinToString(",") { if (it is String) JSONObject.quote(it) else it.toString() }
        val js = "(function(){var b=window.AtlasMapBridge;if(b&&typeof b.$method==='function'){try{" +
            "b.$method($rendered)}catch(e){console.error('AtlasMapBridge.$method',e)}}})()"
        post(ShareOrEvalTask(this, js, 1))
    }

    /**
     * The pattern admits no dots or slashes, so the file always lies directly in regionsDir; ../x
     * returns null.
     */
    fun regionFile(slug: String): File? =
        if (SLUG_PATTERN.matches(slug)) File(regionsDir, "$slug.pmtiles") else null

    fun cancelAll() {
        // Cleared before cancelling, so any post made from here on is dropped.
        accepting = false
        activeDownloads.values.forEach { it.cancel() }
    }

    /**
     * SLUG_PATTERN allows 1 to 64 letters, digits, hyphens or underscores. megabytes divides by
     * 1048576 and uses Locale.ROOT for a dot separator, so 1572864 bytes gives 1.5. plainMessage
     * maps host, timeout and connect failures to fixed texts, and otherwise uses a non-blank
     * message or a fallback.
     */
    companion object {
        /** Slug — латиница/цифры/`-`/`_` (без путей). */
        @JvmField
        val SLUG_PATTERN = Regex("^[A-Za-z0-9_-]{1,64}$")

        /** Ответ сервера, с которым загрузка продолжаться не может. */
        fun httpError(code: Int): String = "Сервер ответил ошибкой HTTP $code"

        /** Мегабайты с одним знаком после запятой. */
        fun megabytes(bytes: Long): String = String.format(Locale.ROOT, "%.1f", bytes / 1048576.0)

        /** Текст ошибки для `onRegionError`. */
        fun plainMessage(e: Throwable): String = when (e) {
            is UnknownHostException -> "Сервер не найден"
            is SocketTimeoutException -> "Сервер не отвечает"
            is ConnectException -> "Нет связи с сервером"
            else -> e.message?.takeIf { it.isNotBlank() } ?: "Ошибка загрузки"
        }
    }
}
