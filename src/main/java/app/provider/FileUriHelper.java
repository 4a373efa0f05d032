package app.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;

import android.util.Log;

/**
 * 文件与 Uri 的相互转换，经由清单里声明的 FileProvider（路径见 res/xml/file_paths.xml）。
 */
public class FileUriHelper {

    public static final String AUTHORITY = "com.dorlara.filemanager.fileprovider";

    /** 文件的 content:// Uri；取不到时返回 null */
    public static Uri getUriForFile(Context context, File file) {
        try {
            // FileProvider throws for a file outside its configured paths; any exception here
            // gives null.
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (Exception e) {
            Log.w("FileUriHelper", e);
            return null;
        }
    }

    /** Uri 对应的文件路径；没有文件路径时返回 null */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        if (AUTHORITY.equals(uri.getAuthority())) {
            // 与 file_paths.xml 对应：root -> "/"，external -> 外部存储根目录
            String path = uri.getPath();
            // Strips "/root" to leave the absolute path. For example, ".../root/storage/x.txt"
            // gives "/storage/x.txt". Paths under any other prefix of this authority give null.
            if (path.startsWith("/root/")) {
                return path.substring("/root".length());
            }
            if (path.startsWith("/external/")) {
                return Environment.getExternalStorageDirectory().getAbsolutePath()
                        + path.substring("/external".length());
            }
            return null;
        }
        Cursor cursor = null;
        try {
            // For other providers, queries the DATA column. A provider without it gives null or
            // throws, and the exception is only logged.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w("FileUriHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Uri 指向内容的字节数 */
    public static long getSize(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (path != null) {
            // With a file path, File.length is used, which is 0 for a missing file.
            return new File(path).length();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            Log.w("FileUriHelper", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 0 also stands for an unknown size.
        return 0;
    }
}
