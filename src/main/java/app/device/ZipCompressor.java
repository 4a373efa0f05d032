/*
 * Starts an AES-256 encrypted zip of a single file or a whole folder in a background thread and
 * returns zip4j's ProgressMonitor for the caller to poll.
 */
package app.device;

import java.io.File;
import java.util.zip.Deflater;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipCompressor {
    public static ProgressMonitor zipFiles(File sourceFile, String zipFilePath, String encodePwd) throws ZipException {

        //如果文件已存在则删除
        ZipFile fileToZip = new ZipFile(zipFilePath);
        // Any archive already at the target path is deleted first, so the result holds only the
        // new source rather than entries added to an old archive.
        if (fileToZip.getFile().exists()) {
            fileToZip.getFile().delete();
        }
        ZipParameters zipParameters = createEncryptedParameters(encodePwd);

        // Set before addFolder/addFile so that they return immediately; completion and errors have
        // to be read from the returned monitor.
        fileToZip.setRunInThread(true);
        if (sourceFile.isDirectory()) {
            fileToZip.addFolder(sourceFile.getAbsolutePath(), zipParameters);
        } else {
            fileToZip.addFile(sourceFile, zipParameters);
        }
        return fileToZip.getProgressMonitor();
    }

    /**
     * 创建加密参数参数
     */
    private static ZipParameters createEncryptedParameters(String encodePwd) {
        //初始化参数
        ZipParameters zipParameters = new ZipParameters();
        // BEST_SPEED is Deflater level 1, favouring speed over size.
        zipParameters.setCompressionLevel(Deflater.BEST_SPEED);
        //Set the encryption flag to true
        zipParameters.setEncryptFiles(true);
        //Set the encryption method to AES Zip Encryption
        zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        //设置密码
        zipParameters.setPassword(encodePwd);
        return zipParameters;
    }

}
