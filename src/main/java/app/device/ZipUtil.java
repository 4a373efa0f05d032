/*
 * Builds zip4j parameters for stored or deflated entries with optional AES-256 encryption, maps a
 * 0–5 level index to a compression value, and checks whether an archive is encrypted.
 */
package app.device;

import java.util.zip.Deflater;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * 压缩文件工具类
 */

public class ZipUtil {

    public static boolean isZipEncrypted(ZipFile zipFile) {
        try {
            // Any ZipException while reading the archive is reported as not encrypted.
            return zipFile.isEncrypted();
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
    }



    public static ZipParameters createZipParameters(int compressionLevel, String pwd) {
        ZipParameters zipParameters = new ZipParameters();
        // Passing COMP_STORE as the level selects no compression, and no deflate level is set.
        if (compressionLevel == Zip4jConstants.COMP_STORE) {
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_STORE);
        } else {
            zipParameters.setCompressionLevel(compressionLevel);
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        }
        // Encryption is enabled only for a non-null, non-empty password; otherwise entries are
        // written unencrypted.
        if (pwd != null && !pwd.equals("")) {
            //Set the encryption flag to true
            zipParameters.setEncryptFiles(true);

            //Set the encryption method to AES Zip Encryption
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

            zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

            zipParameters.setPassword(pwd);
        }
        return zipParameters;
    }

    public static int toZipCompressionLevel(int level) {
        // Maps indexes 0–5 to store, 5, 3, BEST_SPEED (1), 7 and BEST_COMPRESSION (9); for example
        // 2 gives 3 and 4 gives 7. Any other index returns -1.
        switch (level){
            case 0:
                return Zip4jConstants.COMP_STORE;
            case 1:
                return 5;
            case 2:
                return 3;
            case 3:
                return Deflater.BEST_SPEED;
            case 4:
                return 7;
            case 5:
                return Deflater.BEST_COMPRESSION;
        }
        return -1;
    }


}
