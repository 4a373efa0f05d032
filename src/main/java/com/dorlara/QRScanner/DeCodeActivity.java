/*
 * Base for scan screens that splits the scanner callback into fixed steps. An empty scan shows a
 * toast and closes. If the caller asked for the raw text, it is returned at once. Otherwise the
 * parsed result is wrapped, a progress dialog is opened, and the subclass's handleDecodeResult is
 * called. The subclass later calls finishDecode, which closes that same dialog. The progressDialog
 * field is the only state the two steps share.
 */
package com.dorlara.QRScanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.dorlara.filemanager.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

import product.AddressBookParser;
import product.IsbnParser;
import product.ProductParser;
import product.UriParser;

/**
 * 扫码结果的公共处理：未识别则提示并关闭；要求直接返回时把原文放进 "SCAN_RESULT" 返回；
 * 否则按类型把可序列化的结果放进 Bundle 的 "SCAN_RESULT"，交给子类处理。
 */
public abstract class DeCodeActivity extends Activity implements OnScannerCompletionListener {

    /**
     * Set just before the subclass is called and cleared by finishDecode, so calling finishDecode
     * a second time does nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * Called only for a scan that found a code; bundle holds "SCAN_RESULT" for the five handled
     * types and is empty for any other type.
     */
    abstract void handleDecodeResult(Result result, ParsedResultType type, Bundle bundle);

    @Override
    public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        if (rawResult == null) {
            Toast.makeText(this, getString(R.string.no_qrcode), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // With "return_scanner_result" set, the caller gets the raw text as an intent extra, and
        // no parsing or dialog takes place.
        if (getIntent().getBooleanExtra("return_scanner_result", false)) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", rawResult.getText()));
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        // Each case below casts parsedResult to the result class that matches its type.
        ParsedResultType type = parsedResult.getType();
        switch (type) {
            case ADDRESSBOOK:
                bundle.putSerializable("SCAN_RESULT", new AddressBookParser((AddressBookParsedResult) parsedResult));
                break;
            case PRODUCT:
                bundle.putSerializable("SCAN_RESULT", new ProductParser((ProductParsedResult) parsedResult));
                break;
            case ISBN:
                bundle.putSerializable("SCAN_RESULT", new IsbnParser((ISBNParsedResult) parsedResult));
                break;
            case URI:
                bundle.putSerializable("SCAN_RESULT", new UriParser((URIParsedResult) parsedResult));
                break;
            case TEXT:
                // Plain text is stored as its String, which is already serializable.
                bundle.putSerializable("SCAN_RESULT", ((TextParsedResult) parsedResult).getText());
                break;
            // Any other result type leaves the bundle empty, yet it still reaches
            // handleDecodeResult along with its type.
            default:
                break;
        }
        // The dialog shows the raw text while the subclass works and stays open until finishDecode
        // dismisses it.
        progressDialog = ProgressDialog.show(this, null, rawResult.getText());
        handleDecodeResult(rawResult, type, bundle);
    }

    void finishDecode() {
        // The null check lets finishDecode run safely even when no dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
