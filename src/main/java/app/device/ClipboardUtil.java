/*
 * Puts a string on the Android system clipboard as a plain-text clip labelled "text" and always
 * returns true.
 */
package app.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static boolean copyToClipboard(Context context, String content) {
        ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text", content));
        return true;
    }
}
