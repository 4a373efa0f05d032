/*
 * Stand-in for the device's MediaStore provider (authority "media"), registered by the Host: it
 * answers queries on the external Files, Images, Video and Audio tables from the files under
 * external storage, scanned at each query into an in-memory SQLite table, so that projection,
 * selection and sort order work as on a device.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.size() > 1 ? path.get(1) : "";
        int mediaType = table.equals("images") ? FileColumns.MEDIA_TYPE_IMAGE
                : table.equals("audio") ? FileColumns.MEDIA_TYPE_AUDIO
                : table.equals("video") ? FileColumns.MEDIA_TYPE_VIDEO : -1;
        if (path.isEmpty() || !path.get(0).startsWith("external") || mediaType < 0 && !table.equals("file")) return null;
        String last = path.get(path.size() - 1);
        if (last.matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=" + last);
        }
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER, artist TEXT, album TEXT,"
                + " album_id INTEGER, is_music INTEGER, bucket_display_name TEXT)");
        // The table is rebuilt from the files on every query, so _id values follow scan order and
        // can shift when files are added or removed, whereas a device's MediaStore keeps an item's
        // _id fixed.
        scan(db, Environment.getExternalStorageDirectory(), mediaType);
        return new CursorWrapper(db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    /** One row per file (and, in the Files table, per folder) under dir, of the given media type (-1: all). */
    private static void scan(SQLiteDatabase db, File dir, int mediaType) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName();
            String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            String mime = f.isDirectory() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null && f.isFile()) mime = URLConnection.guessContentTypeFromName(name);
            int type = mime == null ? FileColumns.MEDIA_TYPE_NONE
                    : mime.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("audio/") ? FileColumns.MEDIA_TYPE_AUDIO
                    : mime.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_NONE;
            if (mediaType < 0 || type == mediaType) {
                ContentValues row = new ContentValues();
                row.put("_data", f.getAbsolutePath());
                row.put("_display_name", name);
                row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
                row.put("mime_type", mime);
                row.put("media_type", type);
                row.put("_size", f.isFile() ? f.length() : 0);
                // date_added is taken from the file's modification time, whereas MediaStore
                // records when the item entered its database.
                row.put("date_added", f.lastModified() / 1000);
                row.put("date_modified", f.lastModified() / 1000);
                row.put("bucket_display_name", dir.getName());
                if (type == FileColumns.MEDIA_TYPE_IMAGE) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
                    row.put("width", Math.max(bounds.outWidth, 0));
                    row.put("height", Math.max(bounds.outHeight, 0));
                }
                // Orientation and duration are always 0 here, while MediaStore reads duration for
                // audio and video from the media itself.
                row.put("orientation", 0);
                row.put("duration", 0);
                if (type == FileColumns.MEDIA_TYPE_AUDIO) {
                    row.put("artist", "<unknown>");
                    row.put("album", dir.getName());
                    row.put("album_id", 0);
                }
                row.put("is_music", type == FileColumns.MEDIA_TYPE_AUDIO ? 1 : 0);
                db.insert("files", null, row);
            }
            if (f.isDirectory()) scan(db, f, mediaType);
        }
    }

    @Override
    public String getType(Uri uri) {
        // getType, insert, delete and update all throw here, while the device's MediaStore
        // provider supports them.
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
