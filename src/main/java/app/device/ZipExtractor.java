/*
 * Extracts a zip, which may be password-protected, in a background thread after checking that no
 * entry would land outside the destination folder, and returns zip4j's ProgressMonitor for the
 * caller to poll.
 */
package app.device;

import app.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipExtractor {

    /**
     * @param unZipFile  解压文件的路径
     * @param pwd        解压密码
     * @param desPath    解压到哪里
     * @throws ZipException
     */
    public static ProgressMonitor unzipFile(String unZipFile, String pwd, String desPath) throws ZipException {
        LogUtil.debug("jucf", "unZipFile=" + unZipFile);
        LogUtil.debug("jucf", "pwd=" + (pwd == null ? "null" : "******"));
        LogUtil.debug("jucf", "desPath=" + desPath);
        ZipFile zipFile = new ZipFile(unZipFile);
        // The password is applied only to encrypted archives; for plain ones pwd is ignored.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(pwd);
        }
        // Must run before extractAll, which starts writing in the background at once; an offending
        // entry throws ZipException and extraction never begins.
        checkEntriesInsideDestination(zipFile, desPath);
        zipFile.setRunInThread(true);
        zipFile.extractAll(desPath);
        return zipFile.getProgressMonitor();
    }

    private static void checkEntriesInsideDestination(ZipFile zipFile, String desPath) throws ZipException {
        try {
            String base = new File(desPath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/out2" from passing as inside
            // "/data/out".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            List headers = zipFile.getFileHeaders();
            if (headers == null) {
                return;
            }
            for (Object header : headers) {
                String name = ((FileHeader) header).getFileName();
                String target = new File(base, name).getCanonicalPath();
                // Canonical paths resolve "..": with base "/data/out", entry "../x.txt" becomes
                // "/data/x.txt" and is rejected.
                if (!target.equals(base) && !target.startsWith(prefix)) {
                    throw new ZipException("entry is outside of the target dir: " + name);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }
}
