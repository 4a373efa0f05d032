/*
 * Moves a list of paths into the browser's current directory on a background thread that starts as
 * soon as the dialog is shown, then resets the browser. setItems must be called first, since the
 * thread reads both the paths and the browser. When the loop ends, resultHandler toasts,
 * dismisses, empties the paths list, leaves selection mode and refreshes the listing.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.ToastHelper;
import com.dorlara.filemanager.R;
import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog that moves the selected files into the browser's current directory.
 */

public class MoveFilesDialog extends BaseDialog
{

    private FileListView browser;

    private ArrayList<String> paths;

    /** toast a message when file operations. */

    private ToastHelper toaster = new ToastHelper();

    /**
     *  create the move dialog.
     *
     * @param context the context the dialog is shown in.
     */
    public MoveFilesDialog(Context context)
    {
        super(context);
    }

    /**
     * Runs on the constructing thread's Looper, so the browser updates below happen there;
     * paths.clear() empties the list the caller passed to setItems.
     */
    private Handler resultHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    toaster.showLong(context, browser.getContext().getResources().getString(R.string.moveOK
                    ));
                    break;
                case 1:
                    toaster.showShort(context, browser.getContext().getResources().getString(R.string.moveFail
                    ));
                    break;
            }

            dialog.dismiss();
            paths.clear();
            browser.setAllSelected(false);
            browser.getListener().onAllSelectionChanged(false);
            browser.refreshCurrentPath2();
            return true;
        }
    });

    /** Thread task to move the source file. */
    private Runnable moveTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The target directory is read from the browser again for each file; the task posts 0
            // after the loop if every move succeeded, otherwise 1.
            boolean failed = false;
            for (int j = 0; j < paths.size(); ++j)
            {
                String curSrcFile = paths.get(j);
                if (!StorageUtils.moveFile(browser.getContext(),new File(curSrcFile),new File(browser.getCurrentPath().getPath())))
                {
                    failed = true;
                }
            }
            resultHandler.sendEmptyMessage(failed ? 1 : 0);
        }
    };

    /**
     * set the files to move.
     *
     * @param paths list of files to be moved
     * @param browser the browser whose current directory is the target
     */
    public void setItems(ArrayList<String> paths,FileListView browser)
    {
        this.paths = paths;
        this.browser= browser;
        // The dialog cannot be cancelled; in this file it closes only through resultHandler.
        setCancelable(false);
    }
    @Override
    public void showWithTitle(String title, int resId)
            throws Exception
    {
        super.showWithTitle(title, resId);

        new Thread(moveTask).start();
    }
	@Override
	protected View createContentView() {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_ext_storage_move_files, null);
		return v;
	}
}
