/*
 * Hashes a string's bytes, taken in the platform default charset, with MD5 and returns 32
 * lowercase hex digits.
 */
package app.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {


    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        for (byte aByte : bytes) {
            // %02x prints a negative byte as unsigned, so -1 becomes "ff", and keeps the leading
            // zero, so 10 becomes "0a".
            md5str.append(String.format("%02x", aByte));
        }
        return md5str.toString();
    }

    public static String md5(String args) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(args.getBytes());
            return bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
