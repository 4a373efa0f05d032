/*
 * Counts the items and total bytes under a set of selected paths and works out one type label for
 * the selection, sending the running figures to a Handler. run visits each top-level path,
 * descending into folders through countFolder. sendUpdate sends at most one message per 30 ms,
 * except the final one, which carries isEnd and the first path. Clearing running from another
 * thread stops the walk before the next top-level path, and the final message still goes out with
 * the totals so far.
 */
package app.task;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.device.BitmapUtils;
import app.device.FileUtils;
import app.log.LogUtil;

import com.dorlara.filemanager.R;

import java.io.File;
import java.util.ArrayList;

public class FileStatsCalculator implements Runnable {

	private static String logTag = "DiskSpaceCalculation";

	private volatile boolean running = true;
	private Context context;
	private ArrayList<String> paths;
	private Handler handler;

	private int fileCount = 0;
	private long totalSize = 0;
	private long lastSendTime = 0;
	private String fileType = "";
	private String resolution = "";

	public FileStatsCalculator(Context context, Handler handler,
			ArrayList<String> paths) {
		this.context = context;
		this.handler = handler;
		this.paths = paths;
	}

	private void countFolder(File folder) {
		// A folder's own length is counted; the count is of the items inside it, each child once.
		totalSize += folder.length();
		File[] files = folder.listFiles();
		// unreadable folders have no listing
		if (files == null) {
			return;
		}
		// Updates follow plain files only; a folder is counted but sends nothing until a file
		// inside it is reached.
		for (int i = 0; i < files.length; i++) {
			File currentFile = files[i];
			fileCount++;
			if (currentFile.isDirectory()) {
				countFolder(currentFile);
			} else {
				totalSize += currentFile.length();
				sendUpdate(fileCount, totalSize, fileType, false, null);
			}
		}
	}

	private void sendUpdate(final int fileNum, final long fileSize,
			final String type, boolean isEnd, String path) {
		long now = System.currentTimeMillis();
		long diff = now - lastSendTime;
		// With files found 10 ms apart, only about every fourth update passes the 30 ms gap; the
		// end message always goes through.
		if (diff > 30 || isEnd) {
			lastSendTime = now;
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("fileNum", fileNum);// 拥有文件数
			b.putLong("fileSize", fileSize);// 拥有文件大小
			b.putString("fileType", type); // 文件类型
			b.putString("resolution", resolution);// 分辨率
			b.putBoolean("isEnd", isEnd);// 是否完成
			b.putString("path", path);// 路径
			msg.setData(b);
			msg.what = R.id.calculation_filesize_update;
			handler.sendMessage(msg);
		}

	}

	public void setRunning(boolean run) {
		this.running = run;
	}

	@Override
	public void run() {
		for (int i = 0; i < paths.size(); i++) {
			if (!running) {
				break;
			}
			final File currentFile = new File(paths.get(i));
			if (currentFile.isDirectory()) {
				// The label starts from the first path; a later folder turns any non-folder label
				// into the multiple-file label.
				if (i == 0) {
					fileType = context.getString(R.string.file_type_folder);
				} else if (!fileType.equals(context
						.getString(R.string.file_type_folder))) {
					fileType = context
							.getString(R.string.file_type_multiple_file);
				}
				countFolder(currentFile);
			} else {// 如果是文件
				fileCount++;
				totalSize += currentFile.length();
				if (i == 0) {
					fileType = BitmapUtils.getFileTypeString(context,
							currentFile);
					if (fileType.equals(context
							.getString(R.string.file_type_img))) {
						// Resolution is filled only when the first path is an image.
						Point p = BitmapUtils.getImageSize(currentFile);
						resolution = p.x + " x " + p.y;
					} else {
						BitmapUtils.VIDEO_EXTENSIONS.contains(fileType
								.toLowerCase());
					}
				} else {
					// Any later file whose type differs from the current label switches it to the
					// multiple-file label.
					String type = BitmapUtils.getFileTypeString(context,
							currentFile);
					if (!type.equals(fileType)) {
						fileType = context
								.getString(R.string.file_type_multiple_file);
					}
				}

				sendUpdate(fileCount, totalSize, fileType, false, null);
			}
		}
		// paths must hold at least one entry, since this final message reads the first.
		sendUpdate(fileCount, totalSize, fileType, true, paths.get(0));
		LogUtil.debug(logTag, "path=" + paths.get(0));
		LogUtil.debug(logTag, "---- totalSize==" + FileUtils.formatSize(totalSize));
		System.out.println("------------ file size calculate end ----------");
	}
}
