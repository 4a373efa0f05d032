/*
 * Static file helpers for the note library: copying a bundled asset file or folder into a
 * directory on disk, reading a text file into one string, writing or appending text to a file, and
 * sorting note items by their backing files. copyAssets calls itself for each entry of an asset
 * folder, passing the newly created subdirectory as the target each time. readFile and writeFile
 * report failure by returning null or false rather than by throwing.
 */
package com.dorlara.notelibrary;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import note.NoteItem;

class FileUtils {
    private static String TAG = "FileUtils";
    /**
     * 从assets目录中复制文件到sd卡中
     *
     * @param context
     * @param assetDir assets目录中的路径，可为文件夹或者文件
     * @param dir      复制到sd卡中的目标目录路径
     */
    public static void copyAssets(Context context, String assetDir, String dir, boolean overwrite) {
        Log.d(TAG, "assetDir=" + assetDir);
        Log.d(TAG, "dir=" + dir);
        String[] files = null;
        OutputStream out = null;
        InputStream in = null;
        File target = null;
        try {
            // A path counts as a file when its last segment contains a dot, e.g.
            // "notebook_release_v1.0.3/markdown/sample.md" gives "sample.md", so it is copied as
            // one file.
            if (isFileName(assetDir)) {
                // file
                Log.d(TAG, "============= file ===========");
                File cacheFile = new File(dir, getFileName(assetDir));
                // With overwrite the old copy is deleted first; without it an existing copy is
                // kept and nothing is read.
                if (overwrite) {
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                } else {
                    if (cacheFile.exists()) {
                        return;
                    }
                }
                in = context.getAssets().open(assetDir);
                File file = cacheFile;
                Log.d(TAG, "file ==" + file);
                out = new FileOutputStream(file);
                // Set only once the output stream is open, so the catch block deletes only a file
                // that this call created and partly wrote.
                target = file;
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((byteCount = in.read(buffer)) > 0) {// 循环从输入流读取
                    // buffer字节
                    out.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
            } else {
                // folder
                File cacheDir = new File(dir, getFileName(assetDir));
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                files = context.getResources().getAssets().list(assetDir);
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        copyAssets(context, assetDir + "/" + files[i], cacheDir.getAbsolutePath(), overwrite);
                    }
                }
            }
        } catch (IOException e) {
            // 复制失败时记录日志并删除不完整的文件
            Log.e(TAG, "copyAssets failed: " + assetDir, e);
            // Closes the output before deleting the partial file, then nulls it so the finally
            // block does not close it a second time.
            if (target != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                out = null;
                target.delete();
            }
        } finally {
            // Closes whichever streams were opened, on both the success and the failure path.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从指定路径中获取文件名
     *
     * @param path
     * @return
     */
    public static String getFileName(String path) {
        // Returns the part after the last slash, e.g. "a/b/c.md" gives "c.md"; split drops
        // trailing empty strings, so "a/b/" gives "b", and a path without a slash is returned
        // unchanged.
        if (path.contains("/")) {// 文件路径
            String[] tempArrays = path.split("/");
            path = tempArrays[tempArrays.length - 1];
        }
        return path;
    }

    /**
     * 通过文件名判断是file还是folder
     *
     * @param fileName
     * @return
     */
    public static boolean isFileName(String fileName) {
        // For example "markdown" gives false and "sample.md" gives true.
        if (getFileName(fileName).contains(".")) {
            return true;
        }
        return false;
    }

    /**
     * 读取文本文件，最后不会换行
     *
     * @param file
     * @param charset 字符编码
     * @return
     */
    public static String readFile(File file, String charset) {
        // Returns null for a null path, a directory or a missing file.
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            // A null or blank charset falls back to the platform default encoding.
            if (charset == null || charset.trim().equals("")) {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file), charset));
            }
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a CRLF ending, so "a\nb" is read as "a\r\nb" once the final
                // separator is removed below.
                sb.append(line).append("\r\n");
            }
            // Strips only the last CRLF added above; an empty file yields "".
            if (sb.toString().length() >= 2) {
                return sb
                        .delete(sb.length() - 2, sb.length())
                        .toString();
            } else {
                return sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sorts the given list in place and returns the same list, so callers may ignore the result.
     */
    public static List<NoteItem> sortFiles(List<NoteItem> items, final boolean isAscendingOrder) {
        Collections.sort(items, new Comparator<NoteItem>() {
            @Override
            public int compare(NoteItem p1, NoteItem p2) {
                File f1 = new File(p1.getPath());
                File f2 = new File(p2.getPath());
                // Directories always come before files, whatever the order flag.
                if (f1.isDirectory() && f2.isFile()) {
                    return -1;
                }
                if (f1.isFile() && f2.isDirectory()) {
                    return 1;
                }
                // Then orders by modification time, oldest first when ascending and newest first
                // otherwise; items with equal times keep their input order because
                // Collections.sort is stable.
                if (isAscendingOrder) {
                    if (f1.lastModified() < f2.lastModified()) {
                        return -1;
                    }
                    if (f1.lastModified() == f2.lastModified()) {
                        return 0;
                    }
                    return 1;
                } else {
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    }
                    if (f1.lastModified() == f2.lastModified()) {
                        return 0;
                    }
                    return 1;
                }
            }
        });

        return items;
    }

    /**
     * 写入文本文件
     *
     * @param path
     * @param content
     * @return false when the write failed
     */
    public static boolean writeFile(String path, String content, boolean append) {
        try {
            File file = new File(path);
            // Creates the file if it is missing; this throws when the parent directory does not
            // exist, which makes the method return false.
            if (!file.exists()) {
                file.createNewFile();
            }
            // With append false the file is truncated before the content is written.
            FileWriter fileWriter = new FileWriter(path, append);
            try {
                fileWriter.write(content);
            } finally {
                fileWriter.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
