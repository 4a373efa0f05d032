/*
 * Packs one file into a password-protected zip on its own thread. Once zip4j reports success, it
 * renames the output and deletes the source. run polls the monitor every 500 ms, like the other
 * tasks built on BaseProgressTask. It sets resultMessage before the last 100 percent update, so
 * the notification and the completion listener see the final text.
 */
package app.task;

import android.content.Context;

import app.device.ZipCompressor;
import app.log.LogUtil;
import app.ui.ProgressNotification;

import com.dorlara.filemanager.R;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class EncryptTask extends BaseProgressTask implements Runnable {

	private File file;
	private String sourceDir;
	private String outputPath;
	private String password;

	private ProgressMonitor progressMonitor;
	private String resultMessage;
	private String logTag = "EncryptProgressThread";

	public EncryptTask(Context context, String count, File file,
			String outputPath, String sourceDir, String password) {
		super(context);
		this.file = file;
		this.sourceDir = sourceDir;
		this.outputPath = outputPath;
		this.password = password;
		new ProgressNotification(context);
	}

	@Override
	String getResultMessage() {
		return this.resultMessage;
	}

	@Override
	String getActionName() {
		return context.getString(R.string.encryptFile);
	}

	@Override
	String getParentPath() {
		return file.getParent();
	}

	@Override
	String getDestination() {
		// The notification's root path is the source folder given to the constructor, not the
		// output path.
		return sourceDir;
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		updateProgress(0, context.getString(R.string.encryptFile) + ":"
				+ file.getName(), false);
		try {
			progressMonitor = ZipCompressor.zipFiles(file,
					outputPath, password);
		} catch (ZipException e1) {
			LogUtil.exception(logTag, e1);
			resultMessage = context.getString(R.string.encryptERR) + ","
					+ file.getName() + ","
					+ context.getString(R.string.click_open);
			updateProgress(
					100,
					file.getName() + ","
							+ context.getString(R.string.encryptERR), true);
		}
		// A failed start has already reported its error, so there is no monitor to poll.
		if (progressMonitor == null) {
			return;
		}
		try {
			while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
				int percentDone = progressMonitor.getPercentDone();
				if (percentDone != 100) {
					updateProgress(percentDone, context
							.getString(R.string.encryptFile) + ":"
							+ file.getName(), false);
				}
				Thread.sleep(500);
			}

			if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
				resultMessage = context.getString(R.string.encryptERR) + ","
						+ file.getName() + ","
						+ context.getString(R.string.click_open);
				updateProgress(
						100,
						context.getString(R.string.encryptERR) + ","
								+ file.getName(), true);
			} else if (progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS) {
				File encryptFile = new File(outputPath);
				String name = encryptFile.getName();
				// On success the output loses its first character: an archive written as
				// "xreport.zip" is renamed to "report.zip" in the same folder.
				String name2 = name.substring(1, name.length());
				encryptFile.renameTo(new File(encryptFile.getParent()
						+ File.separator + name2));
				// The source is removed only after a successful archive, so any error leaves it in
				// place.
				file.delete();
				resultMessage = context.getString(R.string.encryptOK) + ","
						+ file.getName() + ","
						+ context.getString(R.string.click_open);
				updateProgress(100, file.getName(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
