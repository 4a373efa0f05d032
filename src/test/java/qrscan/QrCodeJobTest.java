/*
 * Checks that QrScanner.decodeBitmap reads back what QrCodeEncoder writes, and that it reports
 * nothing for a picture with no code. The anonymous listener copies the raw and parsed results
 * into two fields, and each test asserts on those fields straight after decodeBitmap returns. The
 * tests therefore rely on the listener having run by the time that call ends.
 */
package qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import qrencode.QrCodeEncoder;

/** The FTP server's QR code (ftp://{json}, with the logo) decodes back to a URI the client can open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeJobTest {
    /**
     * Filled in by the listener. A decode that finds no code is expected to leave it null.
     */
    private Result result;
    private ParsedResult parsed;

    private final OnScannerCompletionListener listener = new OnScannerCompletionListener() {
        @Override
        public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
            result = rawResult;
            parsed = parsedResult;
        }
    };

    @Test
    public void ftpQrCodeRoundTripsAsUri() {
        Application app = RuntimeEnvironment.getApplication();
        String content = "ftp://{\"ip\":\"127.0.0.1\",\"port\":\"2221\",\"isAnonymous\":true}";
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap qr = new QrCodeEncoder.Builder(app).setColor(Color.BLACK).setMargin(0)
                .setFormat(ParsedResultType.URI).setContent(content).setSize(360).setLogo(logo, 40)
                .build().createBitmap();
        QrScanner.decodeBitmap(qr, listener);
        assertEquals(content, result.getText());
        assertEquals(ParsedResultType.URI, parsed.getType());
        // The URI must match the input character for character, so no normalising of the JSON part
        // is allowed.
        assertEquals(content, ((URIParsedResult) parsed).getURI());
    }

    @Test
    public void pictureWithoutCodeGivesNullResult() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // The dummy value makes the later null check prove that the listener ran and cleared the
        // field. Without it, the check would pass on the initial null even if no callback came.
        result = new Result("x", null, null, null);
        QrScanner.decodeBitmap(blank, listener);
        assertNull(result);
        assertNull(parsed);
    }
}
