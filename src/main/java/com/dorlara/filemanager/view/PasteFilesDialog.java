/*
 * Shows the progress of copying one source path into a target directory, done by a FileCopyTask on
 * its own thread. The order is setPaths, then showing the dialog so createContentView reads the
 * source size, then startPaste, which hands the size, handler and dialog to the task. The task
 * reports through progressHandler: progress messages carry percentages, speed and remaining time,
 * and the finish message carries the new directory. On finish the dialog opens that location in
 * MainActivity and dismisses itself. Cancel only raises the task's cancel flag.
 */
package com.dorlara.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.FileUtils;
import app.task.FileCopyTask;
import app.ui.ToastHelper;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

import java.io.File;

/**
 * Dialog that shows the progress of pasting a file.
 */

public class PasteFilesDialog extends BaseDialog implements BaseDialog.PositiveClickListener
{
    private ProgressBar fileProgressBar;
    private ProgressBar totalProgressBar;
    private TextView leftTimeView;
    private TextView speedView;

    private FileCopyTask pasteTask;

    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView fileProgressValueView;
    private TextView totalProgressValueView;
    private String sourcePath;
    private String targetPath;
    private String fileName;
    private long fileSize = 0;

    /**
     *  create the paste dialog.
     *  @param context the context the dialog is shown in.
     */
    public PasteFilesDialog(Context context)
    {
        super(context);
    }
    /**
     * set target path when copy.
     *
     * @param sourcePath the path of paste file
     * @param targetPath the target path of paste file
     * @param fileName the name of paste file
     */
    public void setPaths(String sourcePath, String targetPath, String fileName)
    {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.fileName = fileName;
        // Cancel does not stop the thread directly; it sets the flag on pasteTask, which is null
        // until startPaste runs.
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(pasteTask!=null)
                {
                    pasteTask.setCancelled(true);
                }
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case R.id.PASTE_PROGRESS_UPDATE:
                    Bundle bundle = msg.getData();
                    // Bundle keys must match those the task writes: crnProgress and totalProgress
                    // as ints, speed and leftTime as preformatted strings.
                    int progress  = bundle.getInt("crnProgress");
                    int totalProgress = bundle.getInt("totalProgress");
                    String speed = bundle.getString("speed");
                    String leftTime = bundle.getString("leftTime");

                    fileProgressBar.setProgress(progress);
                    totalProgressBar.setProgress(totalProgress);
                    leftTimeView.setText(leftTime);
                    speedView.setText(speed);
                    // The label always shows the source's file name, shortened in the middle when
                    // it does not fit on one line.
                    String fileName = FileUtils.getFileName(sourcePath);
                    fileNameView.setSingleLine(true); //内容单行显示
                    fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE); //中间显示省略号
                    fileNameView.setText(fileName);
                    fileProgressValueView.setText(progress+"%");
                    totalProgressValueView.setText(totalProgress+"%");
                    break;
                case R.id.PASTE_OK:
                    Bundle bundleRet = msg.getData();
                    //是否是取消操作
                    boolean cancelFlag = bundleRet.getBoolean("iscancel");
                    String absPathNew = bundleRet.getString("absPathNew");
                    if (!cancelFlag)
                    {
                        ToastHelper mToastHelper = new ToastHelper();
                        mToastHelper.showLong(context, context.getString(R.string.get_succ));
                        // context must be a MainActivity or this cast throws; the opened path is
                        // absPathNew joined with the fileName given to setPaths, under the external
                        // storage root.
                        MainActivity mainActivity = ((MainActivity)context);
                        mainActivity.openFileList(absPathNew + "/" + PasteFilesDialog.this.fileName, Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };


    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }

	@Override
	protected View createContentView()
	{
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_paste_files, null);
        fileProgressBar = (ProgressBar) v.findViewById(R.id.copyFilePb);
        totalProgressBar = (ProgressBar) v.findViewById(R.id.copyFilesTotalPb);
        leftTimeView = (TextView) v.findViewById(R.id.copyFileLeftTimeTV);
        speedView = (TextView) v.findViewById(R.id.copyFileSpeedTV);
        fileNameView = (TextView)  v.findViewById(R.id.fileNameTV);
        fileSizeView = (TextView)  v.findViewById(R.id.fileSizeTV);
        fileProgressValueView = (TextView)v.findViewById(R.id.fileProgressValueTV);
        totalProgressValueView  = (TextView)v.findViewById(R.id.fileTotalProgressValueTV);
        File file=new File(sourcePath);
        // File.length() of the source is read once here and shown formatted; the same value is
        // later passed to the task, so this view must be built before startPaste.
        fileSize = file.length();
        fileSizeView.setText(FileUtils.formatSize(fileSize));
        // Back-press cannot dismiss the dialog during the copy.
        setCancelable(false);

        return v;
	}
    public void startPaste()
    {
        pasteTask = new FileCopyTask(context, sourcePath, targetPath, fileName, progressHandler, fileSize, this.dialog);
        new Thread(pasteTask).start();
    }
}
