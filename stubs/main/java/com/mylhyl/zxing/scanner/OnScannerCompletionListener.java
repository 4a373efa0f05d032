/*
 * Stand-in for the camera scanner library's callback (com.mylhyl.zxing.scanner, not served):
 * receives the raw zxing result, its parsed form and the decoded picture; a null raw result means
 * no code was found.
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
