/*
 * Adds a list of files and folders to one zip archive, one entry at a time, while a progress
 * notification tracks the whole job. compressNext takes the first path off the job's list and
 * starts zip4j adding it in the background. It then starts progressWatcher on another thread to
 * poll the monitor. On success the watcher calls compressNext again, so the list shrinks until it
 * is empty and the success callback fires. An error stops the chain and reports through the job's
 * listener, and nothing starts until a caller invokes compressNext.
 */
package app.task;

import android.util.Log;

import app.device.FileUtils;
import app.device.ZipUtil;
import app.log.LogUtil;
import app.ui.ProgressNotification;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ZipJob;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;

public class CompressTask {
	private static String logTag = "CompressProgressThread";

	private ZipJob request;

	private String currentName;

	private ProgressNotification notifier;

	private ZipFile zipFile;
	private ZipParameters zipParams;

	private ProgressMonitor progressMonitor;
	/**
	 * Sum of the shares of finished files: each finished file adds 100 / fileCount, so with 4
	 * files it goes 0, 25, 50, 75.
	 */
	private int completedProgress = 0;
	/**
	 * Read in the constructor, before compressNext starts removing entries from the list, so each
	 * file keeps the same share of the bar.
	 */
	private int fileCount = 0;
	private long currentSize = 0;
	private int lastPercent = 0;
	private float speed;
	private int notificationId;
	private int pollInterval = 500;

	public CompressTask(ZipJob task) throws ZipException {
		this.request = task;

		// The zip file is built from getOutputPath(), which is also what the watcher shows as the
		// archive name.
		ZipFile zipFile = new ZipFile(task.getOutputPath());

		zipFile.setFileNameCharset("UTF8");

		ZipParameters zipParam = ZipUtil.createZipParameters(task.getCompressionLevel(),
				task.getPassword());

		// With this set, addFile and addFolder return at once and the work is followed through the
		// progress monitor instead of blocking the caller.
		zipFile.setRunInThread(true);

		this.zipFile = zipFile;
		this.zipParams = zipParam;

		this.progressMonitor = zipFile.getProgressMonitor();
		this.notifier = new ProgressNotification(task.getContext());
		this.fileCount = task.getFiles().size();
	}

	/**
	 * Keeps the first and last five characters, so "abcdefghijkl" becomes "abcde...hijkl"; paths
	 * of ten or fewer characters pass through.
	 */
	private String abbreviatePath(String path) {
		if (path.length() > 10) {
			return path.substring(0, 5) + "..."
					+ path.substring(path.length() - 5, path.length());
		}

		return path;
	}

	private void updateNotification(int percent, String name, boolean isError) {
		if (isError) {

			String msg = name
					+ ","
					+ (request.getContext().getString(R.string.compressErr));
			notifier.setFileName(msg);

			notifier.updateProgress(percent, notificationId, 0f, 0);
		} else if (percent < 100) {
			int diff = percent - lastPercent;
			if (diff > 0) {
				// Bytes of the current entry covered per millisecond since the last update:
				// 1,000,000 bytes advancing 5 points over a 500 ms poll gives 100.
				speed = ((float) currentSize * diff) / (100f * pollInterval);
			}
			// With that speed, 1,000,000 bytes at 20 percent gives 1,000,000 × 80 / (500 × 100) =
			// 1600; speed keeps its last value when the percent has not risen.
			int left = (int) (currentSize
					* (float) (100 - percent) / (pollInterval * speed));

			String text = request.getContext().getString(
					R.string.zip_add_file_to);
			text = text.replace("$", abbreviatePath(currentName));
			text = text.replace("#", abbreviatePath(name));
			notifier.setFileName(text);

			notifier.updateProgress(percent, notificationId, speed, left);

			lastPercent = percent;
		}
	}

	private Runnable progressWatcher = new Runnable() {

		@Override
		public void run() {
			String zipName = FileUtils.getShortName(request.getOutputPath());

			try {
				// Only the first watcher in the chain finds no notification and creates it; later
				// watchers reuse its id.
				if (notifier.getNotificationManager() == null) {
					notificationId = (int) System.currentTimeMillis();
					notifier.showNotification(
							zipName,
							request.getContext().getString(
									R.string.compressFile),
							zipName
									+ " "
									+ request.getContext().getString(
											R.string.compressOK) + ","
									+ request.getContext().getString(R.string.click_open),
							notificationId);

				}

				while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
					Thread.sleep(pollInterval);
					int percentDone = progressMonitor.getPercentDone();
					// The overall percent is the finished share plus this entry's percent divided
					// by the file count: with 4 files, one done and the current one at 40 percent,
					// 25 + 10 = 35.
					if (percentDone > 0)
						updateNotification(completedProgress
								+ (percentDone / fileCount), zipName, false);
				}

				if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
					if (progressMonitor.getException() != null) {
						updateNotification(100, zipName, true);

						ZipJob.ZipListener listener = request.getListener();
						if (listener != null) {
							listener.onZipError();
						}
					} else {
						Log.e(logTag,
								"------- encrypt: An error occurred without any exception");
					}
				} else if (progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS) {
					completedProgress += 100 / fileCount;

					compressNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifier.setFinished(true);
			}
		}
	};

	public void compressNext() {
		ArrayList<String> files = request.getFiles();
		if (files.size() > 0) {
			try {
				String name = files.get(0);
				currentName = FileUtils.getShortName(name);
				File file = new File(name);
				files.remove(0);
				if (file.isDirectory()) {
					currentSize = FileUtils.getFolderSize(file);
					zipFile.addFolder(file, zipParams);
				} else {
					currentSize = file.length();
					zipFile.addFile(file, zipParams);
				}

				new Thread(progressWatcher).start();
			} catch (ZipException e) {
				e.printStackTrace();
				ZipJob.ZipListener listener = request.getListener();
				if (listener != null) {
					listener.onZipError();
				}
			}
		} else {
			LogUtil.debug(logTag,
					"compressor.getCurrentPath()===" + request.getSourcePath());
			notifier.setGotoPath(request.getSourcePath());
			notifier.setRootPath(request.getRootPath());
			notifier.updateProgress(100, notificationId, 0f, 0);
			ZipJob.ZipListener listener = request.getListener();
			if (listener != null) {
				listener.onZipSuccess(zipFile.getFile().getAbsolutePath());
			}
		}
	}
}
