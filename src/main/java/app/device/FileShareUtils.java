/*
 * Opens the system share chooser for one file or a list of Uris, with read permission granted on
 * the shared content.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import app.provider.FileUriHelper;

/**
 * 通过系统分享面板分享文件（FileProvider 的 content:// Uri）。
 */
public class FileShareUtils {

    /** 分享一个文件 */
    public static void shareFile(Context context, File file) {
        Uri uri = FileUriHelper.getUriForFile(context, file);
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(FileUtils.getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /** 分享多个文件 */
    public static void shareFiles(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Uses a wildcard type because the listed files may be of different types.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /** 按文件名取 MIME 类型，不会返回 null */
    public static String getMimeType(String path) {
        return FileUtils.getMimeType(new File(path));
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // Required when the context is not an activity, since starting an activity from another
        // context needs a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
