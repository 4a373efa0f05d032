/*
 * Turns file and content URIs back into file system paths, and sorts file lists by name.
 * getFilePath tries the cheap cases first: the URI's own path, then this app's FileProvider
 * layout. Only then does it query the MediaStore data column through the ContentResolver.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Uri 与文件路径的转换，文件排序
 */
public class UriUtils {

    /**
     * file:// 直接取路径；content:// 先按本应用 FileProvider 的路径（root、external）还原，
     * 否则查询 _data 列。无法得到路径时返回 null。
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI with no scheme is treated as a bare path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            // There must be at least one segment after the root name. A URI that names only the
            // root falls through to the query.
            if (segments.size() > 1) {
                // Strips the first segment and its slash. For "/external/DCIM/a.jpg" the first
                // segment has 8 chars, so substring(9) gives "/DCIM/a.jpg", which keeps its
                // leading slash for joining to the storage root.
                String rest = uri.getPath().substring(segments.get(0).length() + 1);
                if ("root".equals(segments.get(0))) {
                    return rest;
                }
                if ("external".equals(segments.get(0))) {
                    return Environment.getExternalStorageDirectory().getAbsolutePath() + rest;
                }
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any exception from the query is printed and the method falls back to returning null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 按文件名排序（不区分大小写），desc 为 true 时倒序
     */
    public static ArrayList<File> sortFiles(ArrayList<File> files, final boolean desc) {
        // Sorts the given list in place and returns that same list, so a caller holding the
        // argument also sees the new order.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                int result = f1.getName().compareToIgnoreCase(f2.getName());
                // Negating the comparison reverses the order. Names that are equal apart from case
                // keep their relative order, because Collections.sort is stable.
                return desc ? -result : result;
            }
        });
        return files;
    }
}
