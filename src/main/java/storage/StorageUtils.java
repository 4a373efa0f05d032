/*
 * Decides from a path whether a file lies on a removable volume under /storage, and for such files
 * routes creation, deletion, renaming and writing through DocumentFile objects found under the
 * stored tree Uri. getDocumentFile walks from the tree root down the path's segments, optionally
 * creating missing ones. openOutput chooses between a content resolver stream and a plain
 * FileOutputStream, and copyFile and moveFile recurse over directories using it. Several public
 * methods are aliases for the grant check or the path check.
 */
package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.util.Log;

import codec.IoUtils;

/**
 * 外置（可移除）SD 卡上的文件操作。应用不能直接写 SD 卡，要通过存储访问框架：
 * 用 SdCardUtils 保存的 tree Uri 找到对应的 DocumentFile 再创建、删除、重命名、复制。
 * 内部存储（主外部存储）上的路径都不算 SD 卡路径。
 */
public class StorageUtils {

    private static final String TAG = "StorageUtils";

    // ---------------------------------------------------------------- 授权

    /** 是否已经取得 SD 卡的访问授权 */
    public static boolean hasExternalStoragePermission(Context context) {
        return SdCardUtils.getTreeUri(context) != null;
    }

    public static boolean hasPermission(Context context) {
        return hasExternalStoragePermission(context);
    }

    public static boolean hasStorageAccess(Context context) {
        return hasExternalStoragePermission(context);
    }

    // ---------------------------------------------------------------- 路径判断

    /** SD 卡的根目录（例如 /storage/ABCD-1234）；不在 SD 卡上时为 null */
    private static String getVolumeRoot(String path) {
        if (path == null) {
            return null;
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Paths equal to or inside the primary storage directory, and any path not under
        // /storage/, are not SD card paths.
        if (path.equals(primary) || path.startsWith(primary + "/") || !path.startsWith("/storage/")) {
            return null;
        }
        String rest = path.substring("/storage/".length());
        int i = rest.indexOf('/');
        // Example: /storage/ABCD-1234/DCIM/a.jpg gives the volume ABCD-1234 and the root
        // /storage/ABCD-1234; emulated and self are excluded by name, and a bare /storage/ gives
        // an empty name.
        String volume = i < 0 ? rest : rest.substring(0, i);
        if (volume.length() == 0 || volume.equals("emulated") || volume.equals("self")) {
            return null;
        }
        return "/storage/" + volume;
    }

    /** 路径是否在外置 SD 卡上 */
    public static boolean isExternalPath(String path) {
        return getVolumeRoot(path) != null;
    }

    public static boolean needsDocumentAccess(String path) {
        return isExternalPath(path);
    }

    public static boolean isRestrictedPath(String path) {
        return isExternalPath(path);
    }

    public static boolean isOnExternalStorage(Context context, File file) {
        return isExternalPath(file.getAbsolutePath());
    }

    public static boolean isExternalStorageFile(Context context, File file) {
        return isOnExternalStorage(context, file);
    }

    // ---------------------------------------------------------------- DocumentFile

    /**
     * 找到 file 对应的 DocumentFile；create 为 true 时把缺少的各级创建出来（最后一级按 isDirectory 建）。
     */
    private static DocumentFile getDocumentFile(Context context, File file, boolean create, boolean isDirectory) {
        String root = getVolumeRoot(file.getAbsolutePath());
        Uri treeUri = SdCardUtils.getTreeUri(context);
        if (root == null || treeUri == null) {
            return null;
        }
        // The walk starts at the granted tree itself and treats it as the volume root, so it
        // presumes the grant was made on that volume's root directory.
        DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);
        String relative = file.getAbsolutePath().substring(root.length());
        // relative begins with a slash, so /DCIM/a.jpg splits into an empty part, DCIM and a.jpg;
        // empty parts are skipped, and the volume root itself yields the tree document.
        String[] parts = relative.split("/");
        for (int i = 0; i < parts.length && doc != null; i++) {
            if (parts[i].length() == 0) {
                continue;
            }
            DocumentFile next = doc.findFile(parts[i]);
            // Without create, a missing segment makes next null and the loop stops, so the method
            // returns null.
            if (next == null && create) {
                boolean last = i == parts.length - 1;
                next = (last && !isDirectory) ? doc.createFile("*/*", parts[i]) : doc.createDirectory(parts[i]);
            }
            doc = next;
        }
        return doc;
    }

    /** 在 dir 里新建文件夹 name */
    public static boolean createFolder(Context context, File dir, String name) {
        // dir and any missing parents are created as directories before name is added.
        DocumentFile parent = getDocumentFile(context, dir, true, true);
        return parent != null && parent.createDirectory(name) != null;
    }

    /** 在 dir 里新建空文件 name，返回它的 DocumentFile，失败时为 null */
    public static DocumentFile createDocumentFile(Context context, File dir, String name) {
        DocumentFile parent = getDocumentFile(context, dir, true, true);
        return parent == null ? null : parent.createFile("*/*", name);
    }

    /** 删除文件或文件夹 */
    public static boolean deleteDocument(Context context, File file) {
        // create is false, so a missing file yields false.
        DocumentFile doc = getDocumentFile(context, file, false, file.isDirectory());
        return doc != null && doc.delete();
    }

    /** 重命名为 newName */
    public static boolean renameWithStorageAccess(Context context, File file, String newName) {
        DocumentFile doc = getDocumentFile(context, file, false, file.isDirectory());
        return doc != null && doc.renameTo(newName);
    }

    /** 写文本（UTF-8），文件不存在时创建 */
    public static boolean writeText(Context context, File file, String text) {
        try {
            // Existing content is replaced: the document stream opens in truncating mode and
            // FileOutputStream truncates by default; a null stream means no grant or document was
            // found.
            OutputStream out = openOutput(context, file);
            if (out == null) {
                return false;
            }
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, e);
            return false;
        }
    }

    /** 把 src（文件或文件夹）复制到目录 destDir 里 */
    public static boolean copyFile(Context context, File src, File destDir) {
        File dest = new File(destDir, src.getName());
        // Example: copying /storage/emulated/0/a/pics into /storage/ABCD-1234/b creates
        // /storage/ABCD-1234/b/pics through DocumentFile and then copies each child into it.
        if (src.isDirectory()) {
            if (isOnExternalStorage(context, dest)) {
                if (getDocumentFile(context, dest, true, true) == null) {
                    return false;
                }
            } else if (!dest.mkdirs() && !dest.isDirectory()) {
                return false;
            }
            File[] children = src.listFiles();
            boolean ok = true;
            if (children != null) {
                for (File child : children) {
                    // &= keeps copying the remaining children after a failure while still
                    // reporting false at the end; a null listing counts as success.
                    ok &= copyFile(context, child, dest);
                }
            }
            return ok;
        }
        try {
            // The source is read through the file API even on the SD card; only the destination
            // goes through DocumentFile.
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = openOutput(context, dest);
                if (out == null) {
                    return false;
                }
                try {
                    IoUtils.copyLarge(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, e);
            return false;
        }
    }

    /** 把 src 移到目录 destDir 里：复制后删除源 */
    public static boolean moveFile(Context context, File src, File destDir) {
        // A failed copy leaves the source untouched; deletion runs only after every file was
        // copied.
        if (!copyFile(context, src, destDir)) {
            return false;
        }
        if (isOnExternalStorage(context, src)) {
            return deleteDocument(context, src);
        }
        return deleteRecursive(src);
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Child results are ignored, but the final delete() fails for a directory that still
            // has children, so the return value tells whether the whole tree went away.
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    private static OutputStream openOutput(Context context, File file) throws IOException {
        if (isOnExternalStorage(context, file)) {
            DocumentFile doc = getDocumentFile(context, file, true, false);
            // Mode wt opens for writing and truncates; getDocumentFile creates the file and any
            // missing parent directories.
            return doc == null ? null : context.getContentResolver().openOutputStream(doc.getUri(), "wt");
        }
        return new FileOutputStream(file);
    }
}
