/*
 * Computes the MD5 digest of a string and returns it as lowercase hexadecimal, which the note
 * screen uses to detect changed text.
 */
package com.dorlara.notelibrary;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Utils {

    private static String toHex(byte[] bytes) {

        StringBuffer buffer = new StringBuffer();

        for (byte b : bytes) {
            // Each byte becomes two hex digits; a negative byte prints its unsigned value, e.g.
            // (byte) -1 gives "ff", so the 16 digest bytes give 32 characters.
            buffer.append(String.format("%02x", b));
        }
        return buffer.toString();
    }

    public static String md5(String str)   {

        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //结果MD5
            byte[] bytes = digest.digest(str.getBytes());
            //转为16进制字符串
            md5 = toHex(bytes);

        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so the exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }

        return md5;
    }

}
