/*
 * Downloads one map region into a file, resuming from a ".part" file when one is left over, and
 * reports progress, completion or errors back through RegionBridge.callJs. The caller starts the
 * thread, and any other thread may call cancel at any time. run opens the connection through
 * openConnection, which follows redirects by hand, and works out the full size with
 * parseTotalLength. It then checks free space, streams the bytes into the ".part" file, checks the
 * size and the PMTiles signature, and renames the result to destination. The thread removes itself
 * from manager.activeDownloads when it finishes, whatever the outcome.
 */
package app.assets

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

internal class TileDownloader(
    val manager: RegionBridge,
    val regionId: String,
    val url: String,
    val destination: File,
) : Thread("atlasmap-download-$regionId") {

    /**
     * Written by cancel from another thread and read by the copy loop, so it is volatile.
     */
    @Volatile
    var cancelled = false

    @Volatile
    var connection: HttpURLConnection? = null

    /**
     * Besides setting the flag, this interrupts the thread and disconnects the live connection, so
     * a read that is blocked on the network ends with an exception instead of waiting for the read
     * timeout.
     */
    fun cancel() {
        cancelled = true
        interrupt()
        try {
            connection?.disconnect()
        } catch (_: Throwable) {
            // ignore
        }
    }

    @Throws(IOException::class)
    fun openConnection(existingBytes: Long): HttpURLConnection {
        var currentUrl = url
        // Redirects are followed by hand for at most six responses, so the Range header is sent
        // again on every hop.
        for (attempt in 0 until 6) {
            if (cancelled) throw InterruptedIOException("cancelled")
            val conn = URL(currentUrl).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.instanceFollowRedirects = false
            conn.setRequestProperty("User-Agent", "AtlasMap/1.0.0 (Android)")
            conn.setRequestProperty("Accept-Encoding", "identity")
            if (existingBytes > 0) {
                conn.setRequestProperty("Range", "bytes=$existingBytes-")
            }
            // Kept in the field so that cancel and the finally block can disconnect whichever hop
            // is current.
            connection = conn
            val code = conn.responseCode
            if (code in 300..399) {
                val location = conn.getHeaderField("Location")
                    ?: throw IOException(RegionBridge.httpError(code))
                conn.disconnect()
                // A relative Location is resolved against the URL that answered.
                currentUrl = URL(URL(currentUrl), location).toString()
                continue
            }
            return conn
        }
        throw IOException("Слишком много перенаправлений")
    }

    override fun run() {
        val part = File(destination.path + ".part")
        try {
            // A leftover ".part" file of 40 MB makes the request ask for bytes=41943040- onward.
            var existing = if (part.isFile) part.length() else 0L
            var conn = openConnection(existing)
            var code = conn.responseCode

            // Сервер отверг диапазон — качаем с нуля.
            if (code == 416 && existing > 0) {
                conn.disconnect()
                part.delete()
                existing = 0L
                conn = openConnection(0L)
                code = conn.responseCode
            }
            // A 200 answer to a Range request carries the whole file, so appending would duplicate
            // the bytes already kept.
            if (code == HttpURLConnection.HTTP_OK && existing > 0) {
                // Докачка не поддержана — пишем файл с нуля.
                part.delete()
                existing = 0L
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw IOException(RegionBridge.httpError(code))
            }

            // -1 means the size is unknown, which skips both the space check and the final length
            // check.
            val total = parseTotalLength(conn, code, existing)
            // Предупреждаем о не влезающей карте до записи первого байта.
            if (total > 0) {
                val needed = total - existing
                val free = manager.regionsDir.usableSpace
                // With a total of 100 MB and 40 MB already kept, needed is 60 MB and at least 92
                // MB must be free. A reported free space of zero skips the check.
                if (free in 1 until needed + 32L * 1024 * 1024) {
                    throw IOException(
                        "Недостаточно места: нужно ещё ${RegionBridge.megabytes(needed)} МБ, " +
                            "свободно ${RegionBridge.megabytes(free)} МБ"
                    )
                }
            }
            var received = existing
            var lastPush = 0L
            manager.callJs("onRegionProgress", regionId, received, total)

            // The file is opened in append mode only when resuming, and a fresh download truncates
            // it.
            FileOutputStream(part, existing > 0).use { out ->
                conn.inputStream.use { input ->
                    val buffer = ByteArray(64 * 1024)
                    while (!cancelled) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        received += read
                        val now = SystemClock.elapsedRealtime()
                        // Progress is pushed at most once every 250 ms of elapsed time, and the
                        // first chunk always sends because lastPush starts at 0.
                        if (now - lastPush >= 250) {
                            lastPush = now
                            manager.callJs("onRegionProgress", regionId, received, total)
                        }
                    }
                }
            }
            conn.disconnect()

            if (cancelled) {
                part.delete()
                return
            }
            // This catches a stream that ended early without an exception, which is only possible
            // when the total is known.
            if (total > 0 && received != total) {
                throw IOException(
                    "Загрузка оборвалась: получено ${RegionBridge.megabytes(received)} из ${
                        RegionBridge.megabytes(total)
                    } МБ"
                )
            }
            // The signature is checked before the rename, so destination never holds a file that
            // fails the check.
            if (!isPmTiles(part)) {
                part.delete()
                throw IOException("Полученный файл не является пакетом карт")
            }
            if (destination.exists()) destination.delete()
            if (!part.renameTo(destination)) {
                throw IOException("Не удалось сохранить файл пакета")
            }
            // Progress is reported as exactly complete before the done event, using the size on
            // disk.
            manager.callJs("onRegionProgress", regionId, destination.length(), destination.length())
            manager.callJs("onRegionDone", regionId, destination.length())
        } catch (e: Exception) {
            if (cancelled) {
                // Отмена удаляет докачку целиком.
                part.delete()
            } else {
                Log.w("AtlasMap", "download $regionId failed: $e")
                manager.callJs("onRegionError", regionId, RegionBridge.plainMessage(e))
            }
        } finally {
            // A failed download, an error status among them, releases its connection too.
            connection?.disconnect()
            // The two-argument remove drops the entry only while it still maps to this thread, so
            // a newer download for the same region stays registered.
            manager.activeDownloads.remove(regionId, this)
        }
    }

    companion object {
        /** Файлы PMTiles начинаются с сигнатуры "PMTiles". */
        fun isPmTiles(file: File): Boolean {
            return try {
                RandomAccessFile(file, "r").use { raf ->
                    if (raf.length() < 127L) return false
                    val buffer = ByteArray(7)
                    raf.read(buffer) == 7 && String(buffer, Charsets.UTF_8) == "PMTiles"
                }
            } catch (e: IOException) {
                false
            }
        }

        /** Полный размер файла: из Content-Range при 206, иначе из Content-Length. */
        fun parseTotalLength(
            conn: HttpURLConnection,
            code: Int,
            existing: Long,
        ): Long {
            return if (code == HttpURLConnection.HTTP_PARTIAL) {
                // For "bytes 100-199/500", the text after the last slash gives 500. A "*" or a
                // missing header fails to parse and falls through.
                val range = conn.getHeaderField("Content-Range").orEmpty().substringAfterLast('/', "")
                val total = range.toLongOrNull()
                if (total != null) total else {
                    val rest = conn.contentLengthLong
                    // Without a usable Content-Range, the total is the bytes already kept plus the
                    // remaining Content-Length, for example 400 + 600 = 1000.
                    if (rest > 0) existing + rest else -1
                }
            } else {
                conn.contentLengthLong.takeIf { it > 0 } ?: -1
            }
        }
    }
}
