/*
 * Shows the copy-progress layout as a dialog that outside code controls through getAlertDialog and
 * disableCancelable. A Handler bound to the constructing thread turns result code 0 into a success
 * toast and 1 into a failure toast, and dismisses the dialog after any message.
 */
package com.dorlara.filemanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.ToastHelper;

import com.dorlara.filemanager.R;

public class CopyStatusDialog extends BaseDialog {
    private ToastHelper toastHelper = new ToastHelper();
    private Handler handler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            toastHelper.showLong(
                                    context,
                                    context.getResources().getString(R.string.copyOK)
                            );
                            break;
                        case 1:
                            toastHelper.showShort(
                                    context,
                                    context.getResources().getString(R.string.copyFail)
                            );
                            break;
                    }
                    // Dismisses on every message, including codes other than 0 and 1, which show
                    // no toast.
                    dialog.dismiss();
                    return true;
                }
            }
    );

    /**
     * Posts code 0, which the handler turns into the success toast and dismissal.
     */
    private Runnable task = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(
                    0
            );
        }
    };

    public CopyStatusDialog(Context context) {
        super(context);

    }

    @Override
    public void showWithTitle(String title, int resourceID) throws Exception {
        super.showWithTitle(title, resourceID);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(
                context
        ).inflate(
                R.layout.dialog_ext_storage_copy_files,
                null
        );
        return view;
    }
    /**
     * Hands out the base class's dialog object itself, not a wrapper.
     */
    public AlertDialog getAlertDialog() {
        return this.dialog;
    }
    public void disableCancelable() {
        setCancelable(false);
    }
}
