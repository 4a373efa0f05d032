/*
 * Converts strings to and from Base64 text, with UTF-8 used for the bytes in both directions.
 */
package app.device;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Base64Utils {

    private static String charset = "UTF-8";

    public static String decode(String base64Code) {
        if (base64Code != null && !base64Code.equals("")) {
            // Null or empty input gives null rather than an empty string.
            byte[] buffer = Base64.decode(base64Code.getBytes(Charset.forName(charset)), Base64.NO_WRAP);
            return new String(buffer, Charset.forName(charset));
        } else {
            return null;
        }
    }

    public static String encode(String code) throws UnsupportedEncodingException {
        byte[] buffer = code.getBytes(charset);
        // 2 is the value of Base64.NO_WRAP, so the output has no line breaks, matching decode.
        return buffer != null ? Base64.encodeToString(buffer, 2) : null;
    }

}
