/*
 * Turns a text string into a QR code Bitmap. Settings are collected on the nested Builder, whose
 * build() hands the builder itself to the encoder, so setters called afterwards still change later
 * createBitmap() results. createBitmap() asks ZXing's QRCodeWriter for a module matrix in UTF-8
 * with the chosen quiet-zone margin. It copies that matrix into an ARGB pixel array, using the
 * builder color for set modules and white elsewhere, and finally paints the optional logo scaled
 * into a centered square.
 */
package qrencode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片（内容原样编码，可在中间加 logo）
 */
public class QrCodeEncoder {
    private final Builder builder;

    private QrCodeEncoder(Builder builder) {
        this.builder = builder;
    }

    /**
     * 生成失败时返回 null
     */
    public Bitmap createBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN is the quiet zone width in modules around the code; the Builder default is 4.
        hints.put(EncodeHintType.MARGIN, builder.margin);
        // 高容错，中间的 logo 不影响识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            // Only WriterException is mapped to a null return below; any other exception thrown by
            // encode reaches the caller.
            matrix = new QRCodeWriter().encode(builder.content, BarcodeFormat.QR_CODE,
                    builder.size, builder.size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The size is read back from the matrix rather than taken from builder.size, since the
        // writer can return a larger matrix when the requested size is too small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 400, module (x 3, y 2) lands at 2 * 400 + 3 = 803.
                pixels[y * width + x] = matrix.get(x, y) ? builder.color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (builder.logo != null && builder.logoSize > 0) {
            // Centering example: a 400-pixel code with logoSize 80 gives left = top = 160, so the
            // logo is scaled into the square 160..240 on both axes; a logoSize of 0, the Builder
            // default, skips the logo.
            int left = (width - builder.logoSize) / 2;
            int top = (height - builder.logoSize) / 2;
            new Canvas(bitmap).drawBitmap(builder.logo, null,
                    new Rect(left, top, left + builder.logoSize, top + builder.logoSize), null);
        }
        return bitmap;
    }

    public static class Builder {
        private final Context context;
        private int color = Color.BLACK;
        private int margin = 4;
        private ParsedResultType format = ParsedResultType.TEXT;
        private String content;
        private int size = 400;
        private Bitmap logo;
        private int logoSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setFormat(ParsedResultType format) {
            this.format = format;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setLogo(Bitmap logo, int logoSize) {
            this.logo = logo;
            this.logoSize = logoSize;
            return this;
        }

        public QrCodeEncoder build() {
            return new QrCodeEncoder(this);
        }
    }
}
