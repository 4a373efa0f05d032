/*
 * Asks the user to confirm deleting a list of paths, then deletes them on a background thread
 * while the dialog shows a progress bar in place of its buttons. setTargets must run first,
 * because createContentView reads the first path and the count from that list. Pressing commit
 * hides both buttons and starts deleteTask, which sums the sizes of the given paths and deletes
 * each path the browser reports as selected. It retries with document access where needed and
 * reports progress to the notification when one is set. It then posts 0 for full success or 1 for
 * any failure to resultHandler, which toasts, dismisses and clears the browser's selection.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.ArchiveFormats;
import app.device.FileUtils;
import app.log.LogUtil;
import app.ui.ToastHelper;
import app.ui.TransferNotification;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.broadcast.MainActivityBroadcastReceiver;
import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Dialog that confirms and performs deleting the selected files.
 */
public class DeleteFileDialog extends BaseDialog implements BaseDialog.PositiveClickListener
{
    private FileListView browser;
    /** paths of the files to delete. */
    private ArrayList<String> paths;

    private int position;


    private TextView promptView;

    private ProgressBar progressBar;

    // 待删除文件的总大小
    private long totalSize = 0;

    private TransferNotification notification;
    private static String TAG = "DeleteFileDialog";

    /**
     * Set when deleteTask starts; reportProgress measures elapsed time from it.
     */
    private long startTime;

    /** toast a message when file operations. */
    private ToastHelper toaster = new ToastHelper();

    /**
     *  create the delete dialog.
     *  @param context the context the dialog is shown in.
     */
    public DeleteFileDialog(Context context)
    {
        super(context);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the dialog;
     * deleteTask posts to it so that dismissing and clearing the selection happen there rather
     * than on the delete thread.
     */
    private Handler resultHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    toaster.showLong(context, browser.getContext().getResources().getString(R.string.deleteOK
                                                                                           ));
                    break;
                case 1:
                    toaster.showShort(context, browser.getContext().getResources().getString(R.string.deleteFail
                                                                                            ));
                    break;
            }
            dialog.dismiss();
            // Both the selected-path list and the selection marks are cleared on either result, so
            // failed items are no longer selected afterwards.
            browser.getSelectedPaths().clear();
            browser.clearSelections();
            return true;
        }
    });

    /** Thread task to delete the source file. */
    private Runnable deleteTask = new Runnable()
    {
        @Override
        public void run()
        {
            startTime = System.currentTimeMillis();
            // The total is summed over the paths from setTargets, using FileUtils.getDirectorySize
            // for folders, while the loop below walks browser.getSelectedPaths(); the progress
            // figures assume both lists name the same files.
            for (int j = 0; j < paths.size(); j++) {
                File file = new File(paths.get(j));
                if(file.isDirectory()){
                    totalSize = totalSize + FileUtils.getDirectorySize(file);
                }else{
                    totalSize = totalSize + file.length();
                }
            }
            boolean allDeleted = true;
            int processedSize = 0;
            int failedCount = 0;
            ArrayList<String> checkedPaths = browser.getSelectedPaths();
            for(int i=0;i<checkedPaths.size();i++) {
                try {
                    File file = new File(checkedPaths.get(i));
                    // processedSize accumulates File.length() of each processed item, and progress
                    // is its share of totalSize: with totalSize 1000 and a first file of 250 bytes,
                    // progress is 25.
                    processedSize+=file.length();
                    boolean deleted = FileUtils.deleteFile(checkedPaths.get(i), ArchiveFormats.thumbnailDir);
                    LogUtil.debug(TAG,"delete flag="+deleted);
                    // The document-access retry happens only when the plain delete returns false
                    // and the parent of the current directory needs document access; without
                    // permission a broadcast is sent and deleted stays false, so the item counts as
                    // failed.
                    if(!deleted&&StorageUtils.needsDocumentAccess(browser.getCurrentPath().getParent().getPath()))
                    {
                        if(StorageUtils.hasPermission(context)) {
                            deleted = StorageUtils.deleteDocument(context, file);
                        }else {
                            //发送广播
                            Intent intent = new Intent();
                            intent.setAction(MainActivityBroadcastReceiver.ACTION);
                            context.sendBroadcast(intent);
                        }
                    }
                    int progress = (int) ((double) (processedSize * 100) / (double) totalSize);
                    String fileName = FileUtils.getFileName(checkedPaths.get(i));
                    //设置通知栏显示信息
                    if (i == checkedPaths.size() - 1) {
                        //通知栏显示信息
                        String details;
                        // The notification text is built on the last item only, naming that item's
                        // file, with "and so on" added when more than one item was processed.
                        if (checkedPaths.size() > 1) {
                            // if multiple files were deleted
                             details = fileName +
                                    context.getString(R.string.and_so_on) +
                                    context.getString(R.string.deleteOK)+"," +failedCount+ "个删除失败，" +
                                    context.getString(R.string.click_open);
                        } else {
                            // if a single file was deleted
                            details = fileName +
                                    context.getString(R.string.deleteOK)+"," +failedCount+ "个删除失败，" +
                                    context.getString(R.string.click_open);
                        }
                        if(notification != null) {
                            notification.updateContentText(details);
                        }
                    }
                    if(i==checkedPaths.size()-1){
                        // The last item always reports 100, whatever happened to earlier items.
                        progress = 100;
                    }
                    // Success removes the path from the browser and passes it to
                    // FileUtils.scanFile; failure drops it from getSelectedPositions and clears
                    // allDeleted so the result message becomes 1.
                    if (deleted) {
                        browser.removeFile(checkedPaths.get(i));
                        //通知图库更新
                        FileUtils.scanFile(context, checkedPaths.get(i));

                        //通知栏更新进度
                        if (notification != null) {
                            reportProgress(progress, fileName, false);
                        }
                    } else {
                        failedCount++;
                        allDeleted = false;
                        browser.getSelectedPositions().remove(checkedPaths.get(i));
                        Log.d(TAG, "-------- 删除失败 ------checkedPaths.get(i) ="+checkedPaths.get(i));
                        //通知栏显示错误信息
                        if (notification != null) {
                            reportProgress(progress, fileName, true);
                        }
                    }
                }catch (Exception e){
                    // Any exception from one item is caught here and counted like a failed delete,
                    // so the loop always goes on to the remaining items.
                    failedCount++;
                    browser.getSelectedPositions().remove(checkedPaths.get(i));
                    allDeleted = false;
                    Log.d(TAG, "-------- 删除失败 ------checkedPaths.get(i) ="+checkedPaths.get(i));
                    e.printStackTrace();
                }
            }

            if(allDeleted)
            {
                resultHandler.sendEmptyMessage(0);
            }
            else
            {
                resultHandler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * update progress status and speed in notification bar.
     *
     * @param progress progress status of deleting
     * @param fileName the name of the deleted file
     * @param deleteFailed if deleting the file failed
     */
    private void reportProgress(int progress, String fileName, boolean deleteFailed)
    {
        // A failed item reports its progress with zero speed and zero remaining time, with the
        // uncompressErr string appended to the file name.
        if(deleteFailed)
        {
            notification.setFileName(fileName + "," + context.getString(R.string.uncompressErr));
            notification.updateProgress(progress, this.position, 0, 0);
        }
        else
        {
            // speed is bytes per millisecond computed in long arithmetic before the float
            // conversion: totalSize 2000000, progress 50 and 1000 ms elapsed give
            // 2000000*50/100000 = 1000, and leftTime is then 2000000*50/(100*1000) = 1000 ms.
            long crntUseTime = (System.currentTimeMillis() - startTime);
            float speed = this.totalSize * progress
                    / (crntUseTime * 100);
            int leftTime = (int) ((float) this.totalSize * (100 - progress) / (100.0f * speed));

            notification.updateProgress(progress, this.position, speed, leftTime);
        }
    }
    /**
     * set the files to delete.
     *
     * @param paths list of files to be deleted
     * @param browser the browser showing the files
     */
    public void setTargets(ArrayList<String> paths, FileListView browser)
    {
        this.paths = paths;
        this.browser=browser;
        // Back-press cannot dismiss the dialog, and the commit button is given this dialog as its
        // listener, whose own onClick is empty.
        setCancelable(false);
        setPositiveButton(context.getString(R.string.commit), this);
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showWithTitle(String title, int resId)
            throws Exception
    {
        super.showWithTitle(title, resId);
        // Replacing the positive button's click listener after showing keeps the dialog open on
        // commit, so the progress bar stays visible until resultHandler dismisses it.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                promptView.setGravity(Gravity.CENTER_HORIZONTAL);
                promptView.setText(context.getString(R.string.deleting));
                progressBar.setVisibility(View.VISIBLE);
                new Thread(deleteTask).start();
            }
        });
    }

    /**
     * Empty because the commit work is done by the button listener set in showWithTitle.
     */
    public void onClick(DialogInterface dialog, int which)
    {
    }

	@Override
	protected View createContentView()
	{
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_delete_files, null);
        promptView = (TextView)v.findViewById(R.id.promptInfoTV);
        // paths must be non-empty; with two or more items the prompt names the first one and adds
        // the total count.
        String name = FileUtils.getFileName(this.paths.get(0));
        String promptInfos=context.getString(R.string.deletePromptInfos) + "\"" +name+ "\"";
        if(paths.size()>1)
        {
            promptInfos=promptInfos+"...("+context.getString(R.string.total) +" "+paths.size()+" "+context.getString(R.string.item)+")?";
        }
        else
        {
            promptInfos=promptInfos+"?";
        }
        promptInfos=promptInfos+"\n";
        promptInfos=promptInfos+ context.getString(R.string.deleted_no_recover);
        promptView.setText(promptInfos);
        progressBar = (ProgressBar)v.findViewById(R.id.deletePB);
        return v;
	}
}
