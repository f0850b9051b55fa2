// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks.
// It is never named in the app's manifest: the start and the tests register it. Each query scans
// the media files on external storage (hidden folders left out, as the media scanner does) into an
// in-memory table, and SQLite answers the app's projection, selection and sort order. A row's
// file opens read-only by its content uri.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments(); // external/images/media
        List<String> kinds = segments.contains("images") ? IMAGES : segments.contains("video") ? VIDEO : AUDIO;
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                + " date_modified INTEGER, bucket_id TEXT, bucket_display_name TEXT, album TEXT, is_music INTEGER)");
        scan(db, Environment.getExternalStorageDirectory(), kinds);
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(SQLiteDatabase db, File dir, List<String> kinds) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) continue;
            if (file.isDirectory()) {
                scan(db, file, kinds);
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !kinds.contains(name.substring(dot + 1).toLowerCase())) continue;
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("title", name.substring(0, dot));
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            row.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
            row.put("bucket_display_name", dir.getName());
            row.put("album", dir.getName());
            row.put("is_music", 1);
            db.insert("files", null, row);
        }
    }

    /** The _data file of the row whose _id ends the uri, read-only (album covers are loaded so). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null)) {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
