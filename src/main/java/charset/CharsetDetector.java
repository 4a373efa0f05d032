/*
 * Opens the Uri through the content resolver and hands the stream to
 * UniversalDetector.detectCharset, closing the stream in every case. A null stream, or any
 * exception from opening or detecting, yields null; the exception is logged as a warning.
 */
package charset;

import android.content.Context;
import android.net.Uri;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.InputStream;

import android.util.Log;

/**
 * 用 juniversalchardet 检测 Uri 指向的文本的字符集。
 */
public class CharsetDetector {

    /** 检测到的字符集名称；检测不出或读取失败时为 null */
    public static String detect(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            try {
                return UniversalDetector.detectCharset(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            Log.w("CharsetDetector", e);
            return null;
        }
    }
}
