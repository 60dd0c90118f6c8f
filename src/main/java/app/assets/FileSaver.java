/*
 * Writes a byte array as a named file to the device's downloads and reports the outcome in a
 * toast. On API 29 and later it adds a MediaStore Downloads entry marked pending, writes through
 * the content resolver, then clears the pending flag. On older versions it writes into the app's
 * external downloads directory, or into internal files when that is unavailable. The message is
 * posted with runOnUiThread, so run may be called off the UI thread.
 */
package app.assets;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.tasks.PostTask;

import kotlin.io.CloseableKt;

import ru.elvalio.atlasmap.MainActivity;
import ru.elvalio.atlasmap.R;

public final class FileSaver implements Runnable {
    public final MainActivity activity;
    public final String filename;
    public final byte[] bytes;
    public final String mime;

    public FileSaver(MainActivity mainActivity, String str, byte[] bArr, String str2) {
        this.activity = mainActivity;
        this.filename = str;
        this.bytes = bArr;
        this.mime = str2;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String string = this.mime;
        String message;
        try {
            String string2 = this.filename;
            // API 29 is the level where MediaStore.Downloads and the relative_path and is_pending
            // columns are available.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", string2);
                contentValues.put("mime_type", string);
                contentValues.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                // Setting is_pending to 1 hides the entry from other apps until the write
                // completes.
                contentValues.put("is_pending", (Integer) 1);
                Uri uriInsert = mainActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (uriInsert == null) {
                    // A null insert result or a null stream is turned into an IOException, so the
                    // catch below reports the failure.
                    throw new IOException("insert");
                }
                OutputStream outputStreamOpenOutputStream = mainActivity.getContentResolver().openOutputStream(uriInsert);
                if (outputStreamOpenOutputStream == null) {
                    throw new IOException("open");
                }
                byte[] bytes = this.bytes;
                try {
                    outputStreamOpenOutputStream.write(bytes);
                } catch (Throwable t) {
                    // closeFinally closes the stream but keeps the write error as the thrown
                    // exception, attaching any close error as suppressed.
                    CloseableKt.closeFinally(outputStreamOpenOutputStream, t);
                    throw t;
                }
                outputStreamOpenOutputStream.close();
                contentValues.clear();
                contentValues.put("is_pending", (Integer) 0);
                // Setting is_pending back to 0 publishes the finished file.
                mainActivity.getContentResolver().update(uriInsert, contentValues, null, null);
                // This toast names only the file, while the older branch shows the full path.
                string2 = mainActivity.getString(R.string.msg_saved_toast, string2);
            } else {
                File externalFilesDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalFilesDir == null) {
                    // getExternalFilesDir returns null when shared storage is unavailable, and
                    // then internal storage is used.
                    externalFilesDir = mainActivity.getFilesDir();
                }
                File file = new File(externalFilesDir, string2);
                byte[] bytes2 = this.bytes;
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(bytes2);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(fileOutputStream, t);
                    throw t;
                }
                fileOutputStream.close();
                string2 = mainActivity.getString(R.string.msg_saved_path, file.getPath());
            }
            message = string2;
        } catch (Exception e) {
            String str = this.filename;
            Log.w("AtlasMap", "saveFile " + str + ": " + e);
            message = mainActivity.getString(R.string.msg_save_failed);
        }
        // The message is shown as a toast on the UI thread.
        mainActivity.runOnUiThread(new PostTask(mainActivity, 4, message));
    }
}
