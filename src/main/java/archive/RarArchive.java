/*
 * Extracts RAR archives with the junrar library into a destination folder, and checks whether an
 * archive's first entry is encrypted. extract picks the target folder, deriving one beside the
 * archive when none is given, then hands off to extractEntries. extractEntries walks the entry
 * headers in order, creates folders, writes each file entry and skips any entry whose path
 * resolves outside the target. An optional ExtractListener is adapted into a junrar callback for
 * volume changes and progress, and junrar failures reach callers as IOException.
 */
package archive;

import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.UnrarCallback;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.volume.FileVolume;
import com.github.junrar.volume.Volume;

import rar.ExtractListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tika.io.IOUtils;

/**
 * Rarファイルの解凍、チェック関数
 */

public class RarArchive {
    /**
     * Log tag used by every message extractEntries writes.
     */
    private static String TAG = "RARUtils";

    /**
     * 解凍アルゴリズム
     *
     * @param srcFle rar根本ファイル
     * @param dest   ターゲットファイル
     * @param passWord rar根本ファイルのパスワード
     * @param listener 解凍処理通知
     * @throws IOException IO操作エラー
     */
    private static void extractEntries(final File srcFle, String dest, String passWord, ExtractListener listener) throws
            IOException {
        // Holds the stream of the most recently opened file entry, so the outer finally can close
        // it quietly if extraction stops partway through.
        FileOutputStream fos = null;

        try {
            FileHeader entry = null;
            Archive archive = null;
            try {
                // With a listener, the archive is opened with a callback so junrar can report
                // progress and ask whether the next volume is ready.
                if (null != listener) {
                    archive = new Archive(srcFle, toCallback(listener), passWord);
                } else {
                    archive = new Archive(srcFle, passWord);

                }
                Log.d(TAG, "a.isOldFormat()=" + archive.isOldFormat());
                Log.d(TAG, "a.isPass()=" + archive.isPasswordProtected());
                Log.d(TAG, "a.isEncrypted()==" + archive.isEncrypted());


                File destDir = new File(dest);
                // nextFileHeader yields entries in archive order and returns null after the last
                // one, which ends the loop.
                while ((entry = archive.nextFileHeader()) != null) {
                    // The stored name is trimmed and joined to dest, and backslash separators
                    // become slashes, so an entry named dir\a.txt lands in dest/dir/a.txt.
                    String entryfName = dest + "/" + entry.getFileName().trim();
                    File entryFile = new File(entryfName.replace("\\", "/"));
                    // An entry whose canonical path leaves destDir, such as one named ../x.txt, is
                    // logged and skipped instead of written.
                    if (!isInsideDir(destDir, entryFile)) {
                        Log.w(TAG, "skipping entry outside destination: " + entry.getFileName());
                        continue;
                    }
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                    } else {
                        File parent = entryFile.getParentFile();
                        // A file's folder may not exist yet if no directory entry created it, so
                        // missing parents are made before the file is opened.
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        fos = new FileOutputStream(entryFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        // junrar decompresses the entry into the buffered stream; flushing and
                        // closing pushes the bytes to disk before the next entry starts.
                        archive.extractFile(entry, bos);
                        bos.flush();
                        bos.close();
                    }
                }
                archive.close();
                System.out.println("----------- end -----------");
            } catch (RarException e) {
                // 密码错误、数据损坏或 RAR5 格式都作为 IO 错误交给调用者
                throw new IOException(e);
            } finally {
                // Closes the archive on both the success and the failure path.
                if (archive != null) {
                    archive.close();
                }
            }


        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, so the check applies
     * to the real location. A separator is appended to the base so that a sibling such as /out2/a
     * is not taken as inside /out, and a target equal to the base counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Opens the file without a password and returns true only when a first entry exists and is
     * flagged encrypted; an archive with no entries gives false, and junrar errors propagate as
     * RarException.
     */
    public static boolean isArchive(File srcFile) throws IOException, RarException {
        Archive archive = new Archive(srcFile, (String) null);
        FileHeader first = archive.nextFileHeader();
        boolean flag = first != null && first.isEncrypted();
        archive.close();
        return flag;
    }

    /**
     * isNextVolumeReady passes the next volume's file to onFile, or null when the volume is not
     * file-based, and returns the listener's answer; progress values are forwarded unchanged.
     */
    private static UnrarCallback toCallback(final ExtractListener listener) {
        return new UnrarCallback() {
            @Override
            public boolean isNextVolumeReady(Volume nextVolume) {
                return listener.onFile(nextVolume instanceof FileVolume ? ((FileVolume) nextVolume).getFile() : null);
            }

            @Override
            public void volumeProgressChanged(long current, long total) {
                listener.onProgress(current, total);
            }
        };
    }

    /**
     * Rarファイルの解凍関数である
     *
     * @param srcFileParam  rarファイルのパス
     * @param dest      解凍後対象ルートのパス
     * @param passWord  rarファイルのパスワード
     * @param listener  解凍処理通知
     * @throws IOException IO操作エラー
     */
    public static void extract(final String srcFileParam, final String dest, String passWord, ExtractListener listener) throws IOException {
        File srcFile = new File(srcFileParam);
        // A missing source file makes the call return without extracting or reporting anything.
        if (!srcFile.exists()) {
            return;
        }
        if (null == dest || dest.length() == 0) { //如果解凍目標空
            String fileName = srcFile.getName();
            // Cuts the last four characters of the name, assuming an extension like .rar, and
            // makes a folder of that name beside the archive, so /sdcard/book.rar extracts to
            // /sdcard/book.
            String destDir = fileName.substring(0, fileName.length() - 4);
            String destatu = srcFile.getParent() + File.separator + destDir;
            File file2 = new File(destatu);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            extractEntries(srcFile, file2.getAbsolutePath(), passWord, listener);
        } else {
            extractEntries(srcFile, dest, passWord, listener);
        }
    }
}
