/*
 * Drives ScannerActivity in two ways. First, a QR picture is handed to ScannerView through a
 * system property, and the activity must finish with RESULT_OK and the decoded FTP text under
 * "ftp_url". Second, scan results are passed straight to OnScannerCompletion and the toast text is
 * checked. start grants the camera permission before the activity is built. It then drains the
 * main looper so that work posted during setup runs before the assertions.
 */
package com.dorlara.QRScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** QR scanner: the camera's FTP-server code is handed back as "ftp_url"; ISBN and contact codes are shown. */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobTest {

    private ScannerActivity start() {
        // The permission is granted before the activity is built, so it is already held when the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Idling the main looper runs the messages posted while the activity was created, started
        // and resumed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void ftpServerCodeFromCameraIsReturnedAsFtpUrl() throws Exception {
        String content = "ftp://{\"ip\":\"127.0.0.1\",\"port\":\"2221\",\"isAnonymous\":true}";
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules are painted black and the rest white, the dark-on-light form a QR
                // decoder reads.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = File.createTempFile("camera", ".png");
        ImageIO.write(image, "png", picture);
        // The property names the picture file for ScannerView; it is cleared in finally so that
        // later tests never pick it up.
        System.setProperty(ScannerView.CAMERA_IMAGE_PROPERTY, picture.getPath());
        try {
            ScannerActivity activity = start();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(content, shadowOf(activity).getResultIntent().getStringExtra("ftp_url"));
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty(ScannerView.CAMERA_IMAGE_PROPERTY);
        }
    }

    @Test
    public void isbnAndContactCodesAreShown() {
        ScannerActivity activity = start();
        // An EAN-13 result with null raw bytes and null points; the toast must show its digits
        // unchanged.
        Result isbn = new Result("9787111213826", null, null, BarcodeFormat.EAN_13);
        activity.OnScannerCompletion(isbn, ResultParser.parseResult(isbn), null);
        assertEquals("9787111213826", ShadowToast.getTextOfLatestToast());

        activity = start();
        // The MECARD text parses as a contact; the toast must contain the name, and the activity
        // must be finishing afterwards.
        Result contact = new Result("MECARD:N:张三;TEL:13800000000;;", null, null, BarcodeFormat.QR_CODE);
        activity.OnScannerCompletion(contact, ResultParser.parseResult(contact), null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("张三"));
        assertTrue(activity.isFinishing());
    }
}
