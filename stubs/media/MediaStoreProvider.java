// Stands in for Android's media provider (authority "media", e.g. MediaStore.Downloads), which
// FileSaver writes through on API 29+. Each inserted entry is kept as the file
// <files dir>/media-downloads/<_display_name>, so what was saved can be read back.
// Register in tests with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> entries = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(ContentValues entry) {
        File dir = new File(getContext().getFilesDir(), "media-downloads");
        dir.mkdirs();
        return new File(dir, entry.getAsString("_display_name"));
    }

    // The id a content://media/.../<id> uri names, or -1 for a collection uri.
    private static long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private ContentValues entry(Uri uri) {
        return entries.get(id(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId.getAndIncrement();
        entries.put(id, new ContentValues(values));
        // A new entry starts empty: openOutputStream's "w" does not truncate.
        file(values).delete();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues e = entry(uri);
        if (e == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file(e), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues e = entry(uri);
        if (e == null) {
            return 0;
        }
        e.putAll(values);
        return 1;
    }

    // All entries for the collection uri, or the one entry for an item uri.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "_display_name", "mime_type", "is_pending"});
        long id = id(uri);
        for (Map.Entry<Long, ContentValues> me : entries.entrySet()) {
            ContentValues e = me.getValue();
            if (id == -1 || id == me.getKey()) {
                c.addRow(new Object[] {me.getKey(), e.getAsString("_display_name"), e.getAsString("mime_type"), e.getAsInteger("is_pending")});
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues e = entry(uri);
        return e == null ? null : e.getAsString("mime_type");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues e = entries.remove(id(uri));
        if (e == null) {
            return 0;
        }
        file(e).delete();
        return 1;
    }
}
