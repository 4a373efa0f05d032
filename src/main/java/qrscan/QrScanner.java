/*
 * Decodes a barcode from an image file or a Bitmap with ZXing. decode() loads the file and
 * delegates to decodeBitmap(), which feeds the pixels to a MultiFormatReader and hands the
 * listener the raw result, its parsed form and the bitmap.
 */
package qrscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码/条码，结果同步回调给监听器（未识别时结果为 null）
 */
public class QrScanner {

    public static void decode(String picturePath, OnScannerCompletionListener listener) {
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
        // decodeBitmap turns into a null result.
        decodeBitmap(BitmapFactory.decodeFile(picturePath), listener);
    }

    public static void decodeBitmap(Bitmap bitmap, OnScannerCompletionListener listener) {
        Result result = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Holds the whole image as ARGB ints: a 4000 x 3000 photo needs 12,000,000 ints, about
            // 48 MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(
                        new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            } catch (Exception e) {
                result = null;
            }
        }
        // The parsed result is computed only for a non-null result; the bitmap is passed back even
        // when it is null.
        listener.OnScannerCompletion(result, result == null ? null : ResultParser.parseResult(result), bitmap);
    }
}
