/*
 * Extracts a zip archive to the request's destination on a background thread, reporting through
 * the request's listener and the BaseProgressTask notification. run first checks the archive. An
 * invalid file cancels, and an encrypted one without a password hands back to the listener. Any
 * entry whose path would land outside the destination aborts with an error before anything is
 * written. Only then does zip4j extract in its own thread while run polls the monitor every
 * pollInterval milliseconds and reports the result.
 */
package app.task;

import android.util.Log;

import app.device.FileUtils;
import app.device.ZipUtil;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ArchiveExtractor;

import net.lingala.zip4j.core.ZipFile;
import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ExtractTask extends BaseProgressTask implements Runnable {

	private ProgressMonitor progressMonitor;
	private ArchiveExtractor request;
	private int pollInterval = 500;
	private String shortName;
	private static String logTag = "ExtractProgressThread";

	public ExtractTask(ArchiveExtractor request) {
		super(request.getContext());
		this.request = request;
	}

	@Override
	String getResultMessage() {
		return shortName + " " + context.getString(R.string.extractOK) + ","
				+ context.getString(R.string.click_open);
	}

	@Override
	String getActionName() {
		return context.getString(R.string.uncompressFile);
	}

	@Override
	String getParentPath() {
		return request.getBasePath();
	}

	@Override
	String getDestination() {
		return request.getArchiveRoot();
	}

	/**
	 * Resolves both paths canonically so ".." segments are followed: with destination /sdcard/out,
	 * entry "../x" resolves to /sdcard/x and fails. The trailing separator stops /sdcard/outside
	 * from passing as inside /sdcard/out. An entry resolving to the destination itself passes, and
	 * a path that cannot be resolved counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, String entryName) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, entryName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {
		try {
			// Only the first archive path in the request is extracted.
			String zipPath = request.getArchivePaths().get(0);
			ZipFile archive = new ZipFile(zipPath);

			ArchiveExtractor.ExtractListener listener = request.getListener();
			if (!archive.isValidZipFile()) {
				if (listener != null) {
					listener.onCancel();
				}
				return;
			}

			archive.setFileNameCharset("UTF8");
			if (ZipUtil.isZipEncrypted(archive)) {
				// A blank password asks the listener for one instead.
				if (request.getPassword() == null
						|| request.getPassword().trim().equals("")) {
					if (listener != null)
						listener.onStart();
					return;
				}

				archive.setPassword(request.getPassword());
			}

			File destDir = new File(request.getDesAbsPath());
			List<?> headers = archive.getFileHeaders();
			if (headers != null) {
				for (Object header : headers) {
					String entryName = ((FileHeader) header).getFileName();
					if (entryName != null
							&& !isInsideDirectory(destDir, entryName)) {
						Log.e(logTag, "entry outside destination: " + entryName);
						if (listener != null) {
							listener.onError();
						}
						return;
					}
				}
			}

			// Reached only after every entry passed the check, so onProgress means extraction is
			// about to begin.
			if (listener != null)
				listener.onProgress();

			progressMonitor = archive.getProgressMonitor();
			archive.setRunInThread(true);
			archive.extractAll(request.getDesAbsPath());

			// Set once extraction has started; getResultMessage and the progress titles below read
			// it.
			shortName = FileUtils.getShortName(zipPath);
		} catch (ZipException e) {
			e.printStackTrace();
			updateProgress(100, context.getString(R.string.uncompressErr), true);
			ArchiveExtractor.ExtractListener listener = request.getListener();
			if (listener != null) {
				listener.onError();
			}
			return;
		}

		try {
			while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {

				Thread.sleep(pollInterval);
				int percentDone = progressMonitor.getPercentDone();
				// Skipping 100 in the loop keeps the completion listener in BaseProgressTask from
				// firing before the success branch.
				if (percentDone != 100) {
					updateProgress(
							percentDone,
							(context.getString(R.string.uncompressFile) + ":" + shortName),
							false);
				}
			}

			if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
				if (progressMonitor.getException() != null) {
					updateProgress(
							100,
							(shortName)
									+ ","
									+ (context
											.getString(R.string.uncompressErr)),
							true);
					ArchiveExtractor.ExtractListener listener = request
							.getListener();
					if (listener != null) {
						listener.onError();
					}
				} else {
					Log.e(logTag,
							"------- encrypt: An error occurred without any exception");
				}
			} else if (progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS) {
				updateProgress(100, shortName, false);
				ArchiveExtractor.ExtractListener listener = request
						.getListener();
				if (listener != null) {
					listener.onFinish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
