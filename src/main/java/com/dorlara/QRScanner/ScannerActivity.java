/*
 * Runs a QR-code scanner screen and acts on each decoded result. onResume starts the scanner view
 * only once the camera permission is held, and onPause calls the view's g() before the superclass.
 * handleDecodeResult gets the parsed type and a Bundle whose "SCAN_RESULT" entry holds the typed
 * result. It shows text in a toast, opens web links, or hands an ftp link back to the caller as
 * the "ftp_url" extra, and always ends the activity afterwards. gotoActivity is the static entry
 * point that starts a scan with its options as extras.
 */
package com.dorlara.QRScanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dorlara.common.PermissionManager;
import com.dorlara.filemanager.R;
import com.mylhyl.zxing.scanner.ScannerView;

import app.ui.ToastHelper;
import app.log.LogUtil;
import app.device.DensityUtils;

import com.google.zxing.Result;

import com.google.zxing.client.result.ParsedResultType;

import product.AddressBookParser;
import product.IsbnParser;
import product.ProductParser;
import product.UriParser;

public class ScannerActivity extends DeCodeActivity {

    public static final String EXTRA_SCAN_MODE = "extra_scan_mode";
    public static final String EXTRA_LASER_LINE_MODE = "extra_laser_line_mode";
    public static final String EXTRA_SHOW_THUMBNAIL = "EXTRA_SHOW_THUMBNAIL";
    public static final String EXTRA_SCAN_FULL_SCREEN = "EXTRA_SCAN_FULL_SCREEN";
    public static final String EXTRA_HIDE_LASER_FRAME = "EXTRA_HIDE_LASER_FRAME";

    private ScannerView scannerView;
    /**
     * Checked by onKeyDown; resumeScanning and onResume set it back to null.
     */
    private Result decodeResult;

    private String[] requiredPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Tries to view the text as a URI; when startActivity throws, for example because no installed
     * app handles it, the raw text is shown in a toast instead.
     */
    private void openUri(String msg) {
        try {
            Uri uri = Uri.parse(msg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            new ToastHelper().showLong(this, "" +msg);
        }
    }

    private void clearResultHolder() {
        this.decodeResult = null;
    }

    /**
     * Calls the view's i with the delay, then drops the held result so the next back press falls
     * through to the default handling.
     */
    private void resumeScanning(long delay) {
        this.scannerView.i(delay);
        clearResultHolder();
    }

    /**
     * Launches the scanner through an implicit intent action, so the target is whichever activity
     * declares that action; the caller gets request code 188 back in its own onActivityResult.
     */
    public static void gotoActivity(Activity activity, boolean returnScannerResult, int laserStyle, int scanMode, boolean isShowThumbnail, boolean scanFullScreen, boolean hideLaserFrame) {
        Intent intent = new Intent("com.mylhyl.zxing.scanner.client.android.SCAN");
        intent.putExtra("return_scanner_result", returnScannerResult);
        intent.putExtra(EXTRA_LASER_LINE_MODE, laserStyle);
        intent.putExtra(EXTRA_SCAN_MODE, scanMode);
        intent.putExtra(EXTRA_SHOW_THUMBNAIL, isShowThumbnail);
        intent.putExtra(EXTRA_SCAN_FULL_SCREEN, scanFullScreen);
        intent.putExtra(EXTRA_HIDE_LASER_FRAME, hideLaserFrame);
        activity.startActivityForResult(intent, 188);

    }

    @Override
    void handleDecodeResult(Result result, ParsedResultType type, Bundle bundle) {
        ToastHelper toastHelper = new ToastHelper();
        switch (type) {
            case ADDRESSBOOK:
                // Each cast assumes the Bundle's "SCAN_RESULT" value matches the reported type; a
                // mismatch throws ClassCastException.
                AddressBookParser addressBookResult = (AddressBookParser) bundle
                        .getSerializable("SCAN_RESULT");
                toastHelper.showLong(ScannerActivity.this, "" + addressBookResult.getDisplayText());
                break;
            case PRODUCT:
                ProductParser productResult = (ProductParser) bundle
                        .getSerializable("SCAN_RESULT");
                toastHelper.showLong(ScannerActivity.this, "" + productResult.getDisplayText());
                break;
            case ISBN:
                IsbnParser isbnResult = (IsbnParser) bundle
                        .getSerializable("SCAN_RESULT");
                toastHelper.showLong(ScannerActivity.this, "" + isbnResult.getDisplayText());
                break;
            case URI:
                UriParser uriResult = (UriParser) bundle
                        .getSerializable("SCAN_RESULT");
                String msg = uriResult.getUri();

                LogUtil.debug("jucf", "uri==" + msg);

                if (msg.contains("ftp://")) {
                    Intent data = new Intent();
                    data.putExtra("ftp_url", msg);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    openUri(msg);
                }
                break;
            case TEXT:
                final String msgText = (String) bundle
                        .getSerializable("SCAN_RESULT");

                if (msgText.toLowerCase().startsWith("http://")
                        || msgText.toLowerCase().startsWith("https://")) {
                    openUri(msgText);
                } else {
                    toastHelper.showLong(ScannerActivity.this, "" + msgText);
                }
                break;
            case WIFI:
                toastHelper.showLong(this, "" + result.getText());
                break;
        }

        // Types not listed in the switch come straight here, so every result ends the scan and
        // closes the screen.
        finishDecode();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanner);
        // setContentView must come first, since findViewById looks the view up in that layout.
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        scannerView.p(this);

        //设置声音资源
        scannerView.o(R.raw.beep);
        scannerView.k(getString(R.string.qr_scan_prompt), true);
        //设置扫描文字颜色
        scannerView.m(Color.RED);
        //设置扫码类型(二维码还是条形码)
        scannerView.q("QR_CODE");
        //设置扫码线图
        scannerView.n(R.mipmap.wx_scan_line);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while a result is held consumes the event and restarts scanning with no
        // delay instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && decodeResult != null) {
            resumeScanning(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        scannerView.g();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.debug("jucf", "onResume()");
        DensityUtils.adjustDensity(this);
        // When the permission is missing, requestPermission starts the system request and returns
        // false, so the scanner stays stopped until a later onResume finds the permission granted.
        if (PermissionManager.getInstance().requestPermission(this, requiredPermissions)) {
            scannerView.h();
            clearResultHolder();
        }

        super.onResume();
    }


}
