/*
 * Computes lowercase hex digests of file contents. getFileDigest streams a file through a
 * MessageDigest for any named algorithm via a RandomAccessFile, while getFileMd5 does the same for
 * MD5 over a FileInputStream opened by path. Both return an empty string on a missing file, an
 * unknown algorithm or an I/O error instead of throwing a checked exception.
 */
package app.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileChecksum {
    public static boolean verifyMd5(String md5, File file) {
        return getFileMd5(file.getAbsolutePath()).equals(Md5Util.md5(md5));
    }

    /**
     * Algorithm names are those MessageDigest accepts, such as "MD5" or "SHA-256"; the digest is
     * created before the file checks, so an unknown name returns "" even for a null file.
     */
    public static String getFileDigest(File file, String algorithm) {
        RandomAccessFile randomAccessFile = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // A null or nonexistent file yields "" without opening anything.
            if (file == null) {
                return "";
            }
            if (!file.exists()) {
                return "";
            }
            randomAccessFile = new RandomAccessFile(file, "r");
            // Reads in 10 MiB chunks; a read may return fewer bytes than the buffer holds, so only
            // len bytes are fed to the digest.
            byte[] buffer = new byte[10485760];
            while (true) {
                int len = randomAccessFile.read(buffer);
                if (len == -1) {
                    break;
                }
                digest.update(buffer, 0, len);
            }
            // Signum 1 makes BigInteger treat the digest as unsigned, but toString drops leading
            // zero nibbles: a digest starting with byte 0x0a prints as "a…", which the loop below
            // turns back into "0a…".
            String md5 = new BigInteger(1, digest.digest()).toString(16);
            // Padded to the full digest width: 32 hex digits for MD5, 64 for SHA-256.
            while (md5.length() < digest.getDigestLength() * 2) {
                md5 = "0" + md5;
            }
            try {
                randomAccessFile.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    return "";
                }
            }
            return "";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    return "";
                }
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    return "";
                }
            }
            return "";
        } catch (Throwable th) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static String getFileMd5(String filePath) {
        // A missing or unreadable path surfaces as FileNotFoundException, which is an IOException,
        // and so returns "".
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            // The stream is closed on every path, including when read throws.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            fileInputStream.close();
            // Zero-padded to 32 hex digits, as getFileDigest and Md5Util give.
            return String.format("%032x", new BigInteger(1, messageDigest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
