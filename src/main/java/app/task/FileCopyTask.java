/*
 * Copies one file into a target folder on a background thread, reporting progress, speed,
 * remaining time and completion to a Handler. run creates the folder and calls copyFile, which
 * streams 1 MiB blocks and checks the cancel flag before each write. setCancelled can be called
 * from another thread, which is why the flag is volatile. The paste-done message carries that flag
 * and the new folder path.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.device.DateFormatter;
import app.device.FileUtils;

import com.dorlara.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopyTask implements Runnable {

	private Context context;
	private String oldPath = "";
	private String newPath = "";
	private volatile boolean cancel = false;
	private String fileName;
	private long totalSize = 0;
	/**
	 * Bytes copied by this task, compared with totalSize from the constructor for the overall bar,
	 * while copyFile's own bytesum drives the per-file bar.
	 */
	private long currentSize = 0;
	private Handler handler;

	public FileCopyTask(Context context, String oldPath, String newPath,
			String fileName,  Handler handler, long fileSize,
			AlertDialog progress) {
		this.context = context;
		this.oldPath = oldPath;
		this.newPath = newPath;
		this.fileName = fileName;
		this.handler = handler;
		this.totalSize = fileSize;
	}

	public void copyFile(String oldPath, String newPath, long start)
			throws IOException {
		File oldFile = new File(oldPath);
		// A long sum keeps the per-file rate correct for files over 2 GB.
		long bytesum = 0;
		int byteread = 0;
		if (oldFile.exists()) {
			InputStream inStream = new FileInputStream(oldPath);
			boolean cancelled = false;
			long totalFile = oldFile.length();
			// The nested finally blocks close the output before the input, and still close the
			// input when the output file cannot be opened.
			try {
				FileOutputStream fs = new FileOutputStream(newPath);
				try {
					// 1048576 bytes is 1 MiB per read.
					byte[] buffer = new byte[1048576];
					System.out.println("----------------- total ==" + totalFile);
					while ((byteread = inStream.read(buffer)) != -1) {
						if (cancel != true) {
							bytesum += byteread;
							fs.write(buffer, 0, byteread);
							currentSize += byteread;
							// Per-file fraction: 524,288 of 1,048,576 bytes gives 0.5, sent as 50
							// percent.
							float rate = (float) bytesum / totalFile;
							// Bytes per millisecond (at least 1 ms elapsed). Copying 2,000,000 bytes in
							// 1000 ms gives 2000, and sendProgress multiplies by 1000 for per-second display.
							float speed = (float) currentSize
									/ Math.max(1, System.currentTimeMillis() - start);
							float left = (totalSize - currentSize) / speed;

							sendProgress((int) (rate * 100), (int) speed, (int) left);
						} else {
							cancelled = true;
							break;
						}
					}
				} finally {
					fs.close();
				}
			} finally {
				inStream.close();
			}
			if (cancelled) {
				// A cancelled copy leaves no partial file behind.
				new File(newPath).delete();
				sendPasteOk();
				return;
			}
			FileUtils.scanFile(context, newPath);
			if (totalFile == 0) {
				sendPasteOk();
			}
		}
	}

	private void sendProgress(int crnProgress, int speed, int left) {
		Message msg = handler.obtainMessage();
		msg.what = R.id.PASTE_PROGRESS_UPDATE;
		Bundle b = new Bundle();
		b.putInt("crnProgress", crnProgress);
		b.putString("speed", (FileUtils.formatSize(speed * 1000) + "/s"));
		b.putString("leftTime", DateFormatter.formatDuration(left));

		// Overall percent from this task's bytes: 3,000,000 of 4,000,000 gives 75.
		int totalProgress = (int) ((float) currentSize / (float) totalSize * 100);
		b.putInt("totalProgress", totalProgress);
		msg.setData(b);
		handler.sendMessage(msg);

		// The paste-done message is sent here when all bytes reach totalSize; cancelled and
		// empty copies send it from copyFile, failed ones from run.
		if (totalProgress == 100) {
			sendPasteOk();
		}
	}

	private void sendPasteOk() {
		Message msg2 = handler.obtainMessage();
		msg2.what = R.id.PASTE_OK;
		Bundle b2 = new Bundle();
		b2.putBoolean("iscancel", cancel);
		b2.putString("absPathNew", newPath);
		msg2.setData(b2);
		handler.sendMessage(msg2);
	}

	public void setCancelled(boolean cancelled) {
		cancel = cancelled;
	}

	@Override
	public void run() {
		try {
			long start = System.currentTimeMillis();
			File fileOfNew = new File(newPath);
			// The target folder is created with any missing parents before copyFile opens a file
			// inside it.
			if (!fileOfNew.exists()) {
				fileOfNew.mkdirs();
			}
			copyFile(oldPath, newPath + File.separator + fileName, start);
		} catch (Exception e) {
			e.printStackTrace();
			// An I/O error ends the copy unfinished: the dialog closes as after a cancel.
			cancel = true;
			sendPasteOk();
		}
	}
}
