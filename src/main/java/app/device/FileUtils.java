/*
 * Static helpers on file paths and java.io.File: name and extension parsing, MIME lookup, name
 * validation, size totals and formatting, sorting, create, delete, rename and move, plus text
 * reading and writing. The path helpers all build on getFileName. Trailing slashes are stripped
 * first, so "/a/b/" and "/a/b" give the same name. Operations that change files keep the media
 * store and the thumbnail cache in step by calling scanFile and deleteThumbnail after success.
 */
package app.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import codec.IoUtils;

/**
 * 文件工具类：路径与名称、大小格式化、创建/删除/重命名/移动、排序、读写文本。
 * 所有方法都是静态的；失败时返回 null / false / 错误码，不抛出受检异常。
 */
public class FileUtils {

    /** 文件名中不允许出现的字符 */
    private static final String INVALID_CHARS = "\\/*:?|<>\"";

    // ---------------------------------------------------------------- 名称与路径

    /** 路径的最后一段（文件名） */
    public static String getFileName(String path) {
        // Null in gives null out; the callers below handle this separately.
        if (path == null) {
            return null;
        }
        String p = path;
        // Strips trailing slashes but keeps a lone "/". For example, "/a/b/" becomes "/a/b",
        // giving "b"; "/" stays "/" and gives "".
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int i = p.lastIndexOf('/');
        return i < 0 ? p : p.substring(i + 1);
    }

    /** 去掉扩展名的文件名（解压时的默认文件夹名） */
    public static String getFileNameFromPath(String path) {
        return getBaseName(path);
    }

    /** 去掉扩展名的文件名 */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int i = name.lastIndexOf('.');
        // The check i > 0 keeps dot-files whole: ".nomedia" stays ".nomedia". Only the last dot
        // counts, so "a.tar.gz" gives "a.tar".
        return i > 0 ? name.substring(0, i) : name;
    }

    /** 通知栏里显示的短文件名 */
    public static String getShortName(String path) {
        return getFileName(path);
    }

    /** 父目录，以 "/" 结尾 */
    public static String getParentPath(String path) {
        String name = getFileName(path);
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        // Cuts the name off the slash-stripped path. For example, "/a/b/c.txt" gives "/a/b/", and
        // "/a/b/" gives "/a/". Path must be non-null here, because getFileName's null is used in
        // length().
        return p.substring(0, p.length() - name.length());
    }

    /** 父目录，以 "/" 结尾 */
    public static String getParentDir(String path) {
        return getParentPath(path);
    }

    /** 缩略图缓存用的键：父目录 */
    public static String getFileKey(String path) {
        // Every file in one folder gets the same key, its parent directory.
        return getParentDir(path);
    }

    /** 扩展名，带点，例如 ".mp4"；没有扩展名时返回 "" */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int i = name.lastIndexOf('.');
        // Unlike getBaseName, this accepts a dot at index 0, so ".nomedia" has the extension
        // ".nomedia".
        return i >= 0 ? name.substring(i) : "";
    }

    /** 扩展名，不带点 */
    public static String getExtensionName(String path) {
        String ext = getFileExtension(path);
        return ext.startsWith(".") ? ext.substring(1) : ext;
    }

    /** 扩展名，不带点 */
    public static String getFileSuffix(String path) {
        return getExtensionName(path);
    }

    /** 目录与名称拼成文件 */
    public static File joinPath(String dir, String name) {
        return new File(dir, name);
    }

    /** MIME 类型，不会返回 null；未知类型时为通配类型 */
    public static String getMimeType(File file) {
        // Lower-casing with Locale.US keeps the lookup independent of the device locale.
        String ext = getExtensionName(file.getName()).toLowerCase(Locale.US);
        String type = null;
        if (ext.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        if (type == null) {
            // Falls back to the JDK file-name map, which is keyed on the whole lower-cased name.
            type = URLConnection.getFileNameMap().getContentTypeFor(file.getName().toLowerCase(Locale.US));
        }
        return type == null ? "*/*" : type;
    }

    /** 名称不能为空，不能含 \ / * : ? | < > " */
    public static boolean isValidName(String name) {
        // Whitespace-only names are rejected. Names with leading or trailing spaces still pass,
        // because only the emptiness test uses trim.
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (INVALID_CHARS.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidFileName(String name) {
        return isValidName(name);
    }

    /** 加密成 .yys 时用的名称：去掉扩展名的文件名，把不安全的字符换成 "_" */
    public static String convertFileName(String name) {
        // getBaseName has already dropped everything up to the last slash, so the loop only
        // replaces the other listed characters. For example, "x/a:b.txt" gives "a_b".
        String base = getBaseName(name);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            sb.append(INVALID_CHARS.indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 大小

    /** 文件或文件夹（递归）的大小 */
    public static long getDirectorySize(File file) {
        // A null or missing file counts as 0 bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable folder, which then adds nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                size += getDirectorySize(f);
            }
        }
        return size;
    }

    public static long getFolderSize(File file) {
        return getDirectorySize(file);
    }

    public static long getFileSize(String path) {
        return getDirectorySize(new File(path));
    }

    /** 可读的大小：数字与单位之间一个空格，例如 "1.5 MB" */
    public static String formatSize(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB. For example,
        // 1572864 becomes 1536, then 1.5, giving "1.5 MB". Math.abs makes negative sizes scale the
        // same way.
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US fixes "." as the decimal mark. "0.##" shows at most two decimals and drops
        // trailing zeros, so 1024 gives "1 KB".
        DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(value) + " " + units[unit];
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String getUsedSpaceText(String path) {
        File f = new File(path);
        return formatSize(f.getTotalSpace() - f.getFreeSpace());
    }

    public static String getTotalSpaceText(String path) {
        return formatSize(new File(path).getTotalSpace());
    }

    /** 已用空间的百分比（0-100） */
    public static int getUsedPercent(String path) {
        File f = new File(path);
        long total = f.getTotalSpace();
        // Returns 0 when the total is 0, as for a missing path, which also avoids dividing by
        // zero.
        if (total <= 0) {
            return 0;
        }
        // Multiplies before dividing, so the percentage keeps integer precision and then
        // truncates. For example, 999 used of 1000 gives 99.
        return (int) ((total - f.getFreeSpace()) * 100 / total);
    }

    // ---------------------------------------------------------------- 排序

    /**
     * 文件夹在前，文件在后；sortType 0 名称 / 1 大小 / 2 时间 / 3 类型；ascending 为 false 时倒序。
     */
    public static List<File> sortFiles(List<File> files, final int sortType, final boolean ascending) {
        // Sorts a copy, so the caller's list keeps its order.
        List<File> list = new ArrayList<File>(files);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                boolean da = a.isDirectory(), db = b.isDirectory();
                // This return comes before the ascending flip, so folders stay ahead of files in
                // both directions.
                if (da != db) {
                    return da ? -1 : 1;
                }
                int r;
                switch (sortType) {
                    case 1:
                        // Folders compare as size 0, so among folders the name tie-break decides.
                        r = Long.compare(da ? 0 : a.length(), db ? 0 : b.length());
                        break;
                    case 2:
                        r = Long.compare(a.lastModified(), b.lastModified());
                        break;
                    case 3:
                        r = getExtensionName(a.getName()).compareToIgnoreCase(getExtensionName(b.getName()));
                        break;
                    // Type 0 and any unknown type leave r at 0, which means name order.
                    default:
                        r = 0;
                }
                if (r == 0) {
                    r = a.getName().compareToIgnoreCase(b.getName());
                }
                // Negation applies only within the same kind, folders with folders and files with
                // files.
                return ascending ? r : -r;
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- 创建、删除、重命名、移动

    /** 找到（不存在时创建）文件夹；成功返回该文件夹，失败返回 null */
    public static File findFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs' result is not checked; the isDirectory test decides the result. An existing
            // regular file at path also gives null.
            dir.mkdirs();
        }
        return dir.isDirectory() ? dir : null;
    }

    /** 新建空文件；返回路径，已存在或失败时返回 null */
    public static String createFile(String path) {
        try {
            // createNewFile returns false for an existing file, which maps to null.
            return new File(path).createNewFile() ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** 在目录 dir 里新建（或打开已有的）文件 name，需要时先建目录 */
    public static File createFile(String dir, String name) {
        File d = new File(dir);
        d.mkdirs();
        File f = new File(d, name);
        try {
            // The File is returned even when creation threw, so callers must check exists()
            // themselves.
            f.createNewFile();
        } catch (IOException e) {
            Log.w("FileUtils", e);
        }
        return f;
    }

    /** 递归删除，同时删除缓存的缩略图 */
    public static boolean deleteFile(String path, String thumbnailDir) {
        File file = new File(path);
        // The thumbnail name depends only on the path string, so it can be removed before the file
        // itself.
        deleteThumbnail(path, thumbnailDir);
        return deleteRecursive(file);
    }

    private static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File f : children) {
                    // Child results are not checked. If a child stays, the parent's delete fails
                    // and the final return reports false.
                    deleteRecursive(f);
                }
            }
        }
        // Counts a file that is already gone as deleted.
        return file.delete() || !file.exists();
    }

    private static void deleteThumbnail(String path, String thumbnailDir) {
        if (thumbnailDir != null) {
            // The cache entry is named by Md5Util.md5 of parent directory plus file name, for
            // example of "/a/b/" + "c.jpg".
            new File(thumbnailDir, Md5Util.md5(getParentDir(path) + getFileName(path))).delete();
        }
    }

    /**
     * 重命名：4 成功，1 新旧名称相同，2 源文件不存在，3 新名称已存在，-1 其他错误
     */
    public static int renameWithResult(Context context, String path, String newName, String thumbnailDir) {
        File src = new File(path);
        // Checked before existence and case-sensitive, so an equal name returns 1 even for a
        // missing source.
        if (newName.equals(src.getName())) {
            return 1;
        }
        if (!src.exists()) {
            return 2;
        }
        // The new name is resolved in the source's own parent folder.
        File dest = new File(src.getParentFile(), newName);
        if (dest.exists()) {
            return 3;
        }
        if (!src.renameTo(dest)) {
            return -1;
        }
        // Scans both old and new paths so the media store drops the old entry and adds the new
        // one.
        deleteThumbnail(path, thumbnailDir);
        scanFile(context, path);
        scanFile(context, dest.getAbsolutePath());
        return 4;
    }

    /**
     * 把 src 移到目录 destDir：0 目标就是源所在的文件夹（或在源文件夹里面），2 移动失败，1 成功
     */
    public static int moveFile(Context context, String src, String destDir) {
        File source = new File(src);
        File dir = new File(destDir);
        String dirPath = dir.getAbsolutePath();
        // Appending "/" to both sides makes the check match whole path segments. For example,
        // moving "/a/b" into "/a/b/c" returns 0, but moving it into "/a/bc" does not.
        if (dirPath.equals(source.getParentFile().getAbsolutePath())
                || (dirPath + "/").startsWith(source.getAbsolutePath() + "/")) {
            return 0;
        }
        File dest = new File(dir, source.getName());
        // A same-named entry already in the target folder also gives 2.
        if (!source.exists() || dest.exists()) {
            return 2;
        }
        if (!source.renameTo(dest)) {
            // renameTo can fail, for example across file systems; then the code copies and
            // deletes. Short-circuiting means the source is deleted only after the whole copy
            // succeeds.
            if (!copyRecursive(source, dest) || !deleteRecursive(source)) {
                return 2;
            }
        }
        scanFile(context, src);
        scanFile(context, dest.getAbsolutePath());
        return 1;
    }

    private static boolean copyRecursive(File src, File dest) {
        if (src.isDirectory()) {
            // mkdirs returns false for an existing folder, so isDirectory lets an existing target
            // folder pass.
            if (!dest.mkdirs() && !dest.isDirectory()) {
                return false;
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File f : children) {
                    // Stops at the first failed child and reports failure for the whole tree.
                    if (!copyRecursive(f, new File(dest, f.getName()))) {
                        return false;
                    }
                }
            }
            return true;
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    // The nested finally blocks close out before in, and both close even if the
                    // copy throws.
                    IoUtils.copyLarge(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 通知媒体库扫描该路径 */
    public static void scanFile(Context context, String path) {
        if (context != null && path != null) {
            // With null MIME types and a null callback, the scanner infers types and sends no
            // completion notice.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    // ---------------------------------------------------------------- 读写文本

    public static String readText(InputStream is, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copyLarge(is, out);
            // The caller owns and closes is. An unknown charset name throws
            // UnsupportedEncodingException, an IOException, which gives null.
            return out.toString(charset);
        } catch (IOException e) {
            Log.w("FileUtils", e);
            return null;
        }
    }

    /** 读文本文件；文件不存在或读失败时返回 null */
    public static String readText(File file, String charset) {
        try {
            InputStream is = new FileInputStream(file);
            try {
                return readText(is, charset);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAssetText(Context context, String assetPath) {
        try {
            InputStream is = context.getAssets().open(assetPath);
            try {
                return readText(is, "UTF-8");
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Log.w("FileUtils", e);
            return null;
        }
    }

    /** 写文本文件（UTF-8），需要时先建目录；append 为 true 时追加 */
    public static boolean writeToFile(String path, String text, boolean append) {
        File file = new File(path);
        // getParentFile is null for a bare name, so no folder is created then.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file, append);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.w("FileUtils", e);
            return false;
        }
    }

    public static boolean writeFile(String path, String text) {
        return writeToFile(path, text, false);
    }

    /** 通过 ContentResolver 把文本写到 uri */
    public static boolean writeToUri(Context context, Uri uri, String text) {
        try {
            // Mode "wt" opens for writing and truncates existing content. A null stream from the
            // resolver gives false.
            OutputStream out = context.getContentResolver().openOutputStream(uri, "wt");
            if (out == null) {
                return false;
            }
            // Closing the writer flushes the encoded text and also closes out.
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            Log.w("FileUtils", e);
            return false;
        }
    }
}
