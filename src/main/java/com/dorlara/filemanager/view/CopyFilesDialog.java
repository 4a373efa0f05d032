/*
 * Copies the selected paths into the file list's current directory on a background thread while a
 * non-cancelable progress dialog is shown. init supplies the paths and list and blocks cancelling.
 * showWithTitle shows the dialog and then starts copyTask, which reports one result code to a
 * Handler. The Handler toasts the outcome, dismisses the dialog, clears the shared path list and
 * refreshes the list.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import storage.StorageUtils;
import app.ui.ToastHelper;

import com.dorlara.filemanager.R;

import java.io.File;
import java.util.ArrayList;

public class CopyFilesDialog extends BaseDialog {
    private ArrayList<String> paths;
    private FileListView fileList;
    private ToastHelper toastHelper = new ToastHelper();
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the dialog must be
     * created on a thread with a Looper, normally the main one, for this callback to touch views.
     */
    private Handler handler = new Handler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            toastHelper.showLong(
                                    context,
                                    fileList.getContext().getResources().getString(R.string.copyOK)
                            );
                            break;
                        case 1:
                            toastHelper.showShort(
                                    context,
                                    fileList.getContext().getResources().getString(R.string.copyFail)
                            );
                            break;
                    }
                    // Runs for any code: the caller's path list is emptied in place and all
                    // selection is cleared before the current directory is reloaded.
                    dialog.dismiss();
                    paths.clear();
                    fileList.setAllSelected(false);
                    fileList.getListener().onAllSelectionChanged(false);
                    fileList.refreshCurrentPath2();
                    return true;
                }
            }
    );

    private Runnable copyTask = new Runnable() {
        public void run() {
            File sourceFile;
            boolean allCopied = true;
            for (int i = 0; i < paths.size(); i++) {
                sourceFile = new File(paths.get(i));
                // &= does not short-circuit, so every file is tried even after a failure; with
                // three files where only the second fails, allCopied ends false and code 1 is
                // sent, while an empty list sends 0.
                allCopied &= StorageUtils.copyFile(
                        fileList.getContext(),
                        sourceFile,
                        new File(
                                fileList.getCurrentPath().getPath()
                        )
                );
            }
            // Sends 0 only if every copyFile call succeeded, otherwise 1.
            handler.sendEmptyMessage(
                    allCopied ? 0 : 1
            );
        }
    };

    public CopyFilesDialog(Context context) {
        super(context);
    }

    @Override
    public void showWithTitle(String title, int resourceID) throws Exception {
        super.showWithTitle(title, resourceID);
        new Thread(copyTask).start();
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

    public void init(ArrayList<String> paths, FileListView fileList) {
        this.paths = paths;
        this.fileList = fileList;
        setCancelable(false);
    }
}
