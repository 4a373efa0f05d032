/*
 * Shows a non-cancelable progress dialog for copying the selected paths and runs the copy on a
 * background CopyTask thread. The required order is setup, which stores the controller and
 * selection and registers the buttons, then a show call, whose createContentView snapshots the
 * selection into paths and sums totalSize, then startPaste. startPaste hands paths, totalSize and
 * the created dialog to CopyTask. The task reports back through handler, which updates bars and
 * texts and, on completion, dismisses the dialog and may refresh the listing. The positive button
 * leaves the copy running with notifications; the negative one cancels the controller's running
 * copy tasks.
 */
package com.dorlara.filemanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlara.filemanager.R;

import app.task.CopyTask;
import app.ui.TransferNotification;
import app.device.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PasteFilesDialog2 extends BaseDialog implements BaseDialog.PositiveClickListener{

	private long totalSize = 0;
	private ArrayList<String> paths;
	private ArrayList<String> checkedPaths;
	private FileListView controller;
	
	private TextView fileNameText;
	private TextView fileSizeText;
	private TextView speedText;
	private TextView leftTimeText;
	private TextView fileProgressText;
	private TextView totalProgressText;
	private ProgressBar fileProgressBar;
	private ProgressBar totalProgressBar;
	
	/**
	 * Built with the no-argument constructor, so messages run on the Looper of the thread that
	 * constructs the dialog; the views it updates exist only after createContentView.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case R.id.PASTE_PROGRESS_UPDATE: {
				Bundle data = msg.getData();
				int crnProgress = data.getInt("crnProgress");
				int totalProgress = data.getInt("totalProgress");
				String speed = data.getString("speed");
				String leftTime = data.getString("leftTime");
				int index = data.getInt("index");
				
				fileProgressBar.setProgress(crnProgress);
				totalProgressBar.setProgress(totalProgress);
				
				leftTimeText.setText(leftTime);
				speedText.setText(speed);
				
				String fileName = FileUtils.getFileName(paths.get(index)) + "(" + context.getString(R.string.di) + " " + (index + 1) + context.getString(R.string.di_item) + ")";
				fileNameText.setSingleLine(true);
				fileNameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				fileNameText.setText(fileName);
				fileProgressText.setText(crnProgress + "%");
				totalProgressText.setText(totalProgress + "%");
			}
			break;
			
			case R.id.PASTE_OK: {
				dialog.dismiss();
				boolean iscancel = msg.getData().getBoolean("iscancel");
				String absPathNew = msg.getData().getString("absPathNew");
				// The current directory gets a trailing slash before comparing, so for
				// /sdcard/Download the listing is refreshed only if absPathNew is exactly
				// /sdcard/Download/ and the copy was not cancelled.
				String crnPath = controller.getCurrentPath().getPath()+"/";
				System.out.println("---- absPathNew==" + absPathNew + ",crnPath=" + crnPath);
				if ( !iscancel && absPathNew.equals(crnPath) ) {
					controller.refreshCurrentPath2();
				}
			}
			break;
			}
		}
	};

	
	public PasteFilesDialog2(Context context) {
		super(context);
	}
	
	
	public void setup(FileListView controller, ArrayList<String> checkedPaths){
		this.controller = controller;
		this.checkedPaths = checkedPaths;

		setPositiveButton(context.getString(R.string.runBg), PasteFilesDialog2.this);
		setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Every running CopyTask is cancelled, and the file at its key path is
				// deleted if it exists.
				for(Map.Entry<String, CopyTask> entry : controller.getCopyTasks().entrySet()){
					CopyTask task = entry.getValue();
					if(task != null){
						task.setCancelled(true);
						File file = new File(entry.getKey());
						if(file.exists()){
							file.delete();
						}
					}
				}
			}
		});
	}
	
	
	public void startPaste(){
		Thread thread = new Thread(new CopyTask(context, controller, handler, paths, totalSize, dialog));
		thread.start();
		// Clearing the caller's selection does not affect the copy, because CopyTask received
		// paths, the list built in createContentView.
		checkedPaths.clear();
		controller.getListener().onAllSelectionChanged(false);
	}


	@Override
	protected View createContentView() {
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_paste_files, null);
		fileProgressBar = (ProgressBar) view.findViewById(R.id.copyFilePb);
		totalProgressBar = (ProgressBar) view.findViewById(R.id.copyFilesTotalPb);
		leftTimeText = (TextView) view.findViewById(R.id.copyFileLeftTimeTV);
		speedText = (TextView) view.findViewById(R.id.copyFileSpeedTV);
		fileNameText = (TextView) view.findViewById(R.id.fileNameTV);
		fileSizeText = (TextView) view.findViewById(R.id.fileSizeTV);
		fileProgressText = (TextView) view.findViewById(R.id.fileProgressValueTV);
		totalProgressText = (TextView) view.findViewById(R.id.fileTotalProgressValueTV);	
		
		// Copying checkedPaths here requires setup to have run first; totalSize then adds up
		// FileUtils.getFileSize for each path.
		paths = new ArrayList<String>();
		paths.addAll(checkedPaths);

		for(int i=0; i<paths.size(); i++){			
			totalSize += FileUtils.getFileSize(paths.get(i));
		}

		String text = FileUtils.formatSize(totalSize) + "(" + context.getString(R.string.total) + " " + paths.size() + " " + context.getString(R.string.item) + ")";
		fileSizeText.setText(text);
		// Applied to the builder before the show method creates the dialog, so the progress dialog
		// cannot be cancelled with back.
		setCancelable(false);

		return view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Gives every running copy task one shared TransferNotification and closes the
		// dialog; the copy thread keeps running.
		Iterator<Map.Entry<String, CopyTask>> it = controller.getCopyTasks().entrySet().iterator();
		
		TransferNotification notifier = new TransferNotification(controller.getContext());
		
		while(it.hasNext()){
			Map.Entry<String, CopyTask> entry = it.next();
			CopyTask task = entry.getValue();
			task.setNotifier(notifier);
		}
		
		dialog.dismiss();
	}
}
