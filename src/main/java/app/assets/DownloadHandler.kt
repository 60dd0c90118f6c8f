/*
 * Receives WebView download requests, picks a file name, then routes by URL scheme. A data: URL is
 * decoded in place and passed to activity.saveDownload. A blob: URL is read inside the page by
 * injected JavaScript that returns Base64 through window.AtlasMapNative.saveFile. An http or https
 * URL is queued with the system DownloadManager. Other schemes, and failures outside the blob
 * path, end in a short toast.
 */
package app.assets

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.webkit.DownloadListener
import android.widget.Toast
import org.json.JSONObject
import ru.elvalio.atlasmap.MainActivity
import ru.elvalio.atlasmap.R

/** Handles WebView downloads: `data:`, `blob:` and http(s) URLs. */
internal class DownloadHandler(private val activity: MainActivity) : DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // The name comes from the first source that matches, in this order: the encoded
        // filename*=UTF-8'' value, a plain filename= value, then an http URL's last path segment,
        // each passed through sanitizeFileName. For filename*=UTF-8''map%20v2.gpx the group is
        // map%20v2.gpx, which Uri.decode turns into map v2.gpx.
        val fileName = Regex("filename\\*=UTF-8''([^;]+)").find(contentDisposition.orEmpty())?.let { match ->
            val value = match.groupValues[1]
            MainActivity.sanitizeFileName(Uri.decode(value), mimetype)
        } ?: Regex("filename=\"?([^\";]+)\"?").find(contentDisposition.orEmpty())?.groupValues?.get(1)
            ?.let { MainActivity.sanitizeFileName(it, mimetype) }
            ?: if (url.startsWith("http")) {
                val remoteName = Uri.parse(url).lastPathSegment.orEmpty()
                // A last segment without a dot, such as export, is not used, so sanitizeFileName
                // gets an empty name and only the MIME type.
                if (remoteName.contains('.')) MainActivity.sanitizeFileName(remoteName, mimetype) else MainActivity.sanitizeFileName("", mimetype)
            } else {
                MainActivity.sanitizeFileName("", mimetype)
            }
        if (url.startsWith("data:")) {
            val comma = url.indexOf(',')
            if (comma < 0) {
                Toast.makeText(activity, R.string.error_transfer_failed, Toast.LENGTH_SHORT).show()
                return
            }
            // Index 5 skips the data: prefix. For data:text/plain;base64,... the metadata is
            // text/plain;base64 and the MIME type is text/plain. An empty type, as in data:,abc,
            // falls back to mimetype.
            val metadata = url.substring(5, comma)
            val payload = url.substring(comma + 1)
            val mime = metadata.substringBefore(';').ifBlank { mimetype ?: "application/octet-stream" }
            val bytes = try {
                // Without ;base64 the payload is percent-decoded and encoded as UTF-8. Malformed
                // Base64 throws IllegalArgumentException.
                if (metadata.contains(";base64")) Base64.decode(payload, Base64.DEFAULT)
                else Uri.decode(payload).toByteArray()
            } catch (e: IllegalArgumentException) {
                Toast.makeText(activity, R.string.error_transfer_failed, Toast.LENGTH_SHORT).show()
                return
            }
            activity.saveDownload(bytes, fileName, mime)
        } else if (url.startsWith("blob:")) {
            // When webActive is false the request is dropped without a message.
            if (!activity.webActive) return
            // Only the page that created a blob: URL can read it, so the fetch runs in the
            // WebView. JSONObject.quote turns each argument into a JavaScript string literal. The
            // blob's own type wins over the fallback MIME type. The text after the data URL's
            // comma is the Base64 payload. Errors go only to the console.
            activity.webView.evaluateJavascript(
                "(function(u,n,m){fetch(u).then(function(r){return r.blob()}).then(function(b){" +
                    "var fr=new FileReader();fr.onload=function(){window.AtlasMapNative.saveFile(n,b.type||m," +
                    "String(fr.result).split(',')[1]||'')};fr.readAsDataURL(b)}).catch(function(e){" +
                    "console.error('download',e)})})(${JSONObject.quote(url)}," +
                    "${JSONObject.quote(fileName)},${JSONObject.quote(mimetype ?: "application/octet-stream")})",
                null,
            )
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                val request = DownloadManager.Request(Uri.parse(url)).setTitle(fileName).setMimeType(mimetype)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // From Android 10 the file goes to the public Downloads directory; before that, to
                // the app's own external Downloads directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                } else {
                    request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName)
                }
                (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
                // This confirms queuing, not completion.
                Toast.makeText(activity, R.string.hint_downloaded, Toast.LENGTH_SHORT).show()
            } catch (error: Exception) {
                Log.w("AtlasMap", "download $url: $error")
                Toast.makeText(activity, R.string.error_download_failed, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(activity, R.string.error_download_failed, Toast.LENGTH_SHORT).show()
        }
    }

}
