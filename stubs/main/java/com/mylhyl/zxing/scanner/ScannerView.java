/*
 * Stand-in for the camera scanner view of the scanner library (com.mylhyl.zxing.scanner, not
 * served). Its "camera" is an image file that the run names in the system property
 * "scanner.camera.image": onResume (h) and restartPreviewAfterDelay (i) read that picture (with
 * javax.imageio, as this host's camera, whatever the graphics mode), decode it with zxing and hand the result, ResultParser's parsed form and the picture to the completion listener
 * on the main thread (null result when the picture holds no code). The one-letter methods are the
 * names the app calls (the library was obfuscated).
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ScannerView extends FrameLayout {
    public static final String CAMERA_IMAGE_PROPERTY = "scanner.camera.image";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private OnScannerCompletionListener listener;
    private int mediaResId;
    private String scanMode;
    private int laserLineResId;
    private boolean previewing;

    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            if (previewing) {
                decodeCameraImage();
            }
        }
    };

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
    }

    /** setOnScannerCompletionListener */
    public ScannerView p(OnScannerCompletionListener listener) {
        this.listener = listener;
        return this;
    }

    /** setMediaResId: sound played on success */
    public ScannerView o(int resId) {
        this.mediaResId = resId;
        return this;
    }

    /** setDrawText */
    public ScannerView k(String text, boolean bottom) {
        textView.setText(text);
        return this;
    }

    /** setDrawTextColor */
    public ScannerView m(int color) {
        textView.setTextColor(color);
        return this;
    }

    /** setScanMode: "QR_CODE" limits decoding to QR codes */
    public ScannerView q(String mode) {
        this.scanMode = mode;
        return this;
    }

    /** setLaserLineResId */
    public ScannerView n(int resId) {
        this.laserLineResId = resId;
        return this;
    }

    /** onResume: opens the "camera" and starts decoding */
    public void h() {
        previewing = true;
        handler.post(decodeTask);
    }

    /** onPause: stops the "camera" (also when it was never started) */
    public void g() {
        previewing = false;
        handler.removeCallbacks(decodeTask);
    }

    /** restartPreviewAfterDelay */
    public void i(long delayMs) {
        previewing = true;
        handler.postDelayed(decodeTask, delayMs);
    }

    private void decodeCameraImage() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        java.awt.image.BufferedImage image = null;
        try {
            image = path == null ? null : javax.imageio.ImageIO.read(new java.io.File(path));
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            return;
        }
        previewing = false;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Result result = decode(pixels, width, height);
        if (result != null && mediaResId != 0) {
            try {
                MediaPlayer player = MediaPlayer.create(getContext(), mediaResId);
                if (player != null) {
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.OnScannerCompletion(result, result == null ? null : ResultParser.parseResult(result), bitmap);
        }
    }

    private Result decode(int[] pixels, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if ("QR_CODE".equals(scanMode)) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
