/*
 * Unpacks a password-protected zip archive on its own thread and reports progress through the
 * notification logic of BaseProgressTask. run starts the extraction and polls the zip4j monitor
 * every 500 ms. It sets resultMessage before the final 100 percent update, because that update
 * reads the message and, on success, fires the completion listener.
 */
package app.task;

import android.content.Context;
import android.util.Log;

import app.device.ZipExtractor;
import app.log.LogUtil;

import com.dorlara.filemanager.R;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class DecryptTask extends BaseProgressTask implements Runnable {

	private static String logTag = "DecryptProgressThread";

	private ProgressMonitor progressMonitor;
	private File file;
	private String password;
	private String outputName;
	private String outputDir;
	private String resultMessage;
	private Context appContext;

	public DecryptTask(Context context, File file, String password, String nameOut,
			String outputDir, String outName) {
		super(context);
		appContext = context;
		this.file = file;
		this.password = password;
		this.outputDir = outputDir;
		this.outputName = outName;
	}

	@Override
	String getResultMessage() {
		return resultMessage;
	}

	@Override
	String getActionName() {
		return appContext.getString(R.string.decryptFile);
	}

	@Override
	String getParentPath() {
		return file.getParent();
	}

	@Override
	String getDestination() {
		return outputDir;
	}

	/**
	 * Callers use this rather than calling run directly, because run blocks while it polls.
	 */
	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		Log.d(logTag, "run() is called!");

		// The first update finds no notification yet, so it creates one; later calls only change
		// it.
		updateProgress(0, appContext.getString(R.string.decryptFile) + ":"
				+ file.getName(), false);
		try {
			progressMonitor = ZipExtractor.unzipFile(
					file.getAbsolutePath(), outputName, password);
		} catch (ZipException e1) {
			LogUtil.exception(logTag, e1);
			resultMessage = appContext.getString(R.string.decryptERR)
					+ "," + file.getName() + ","
					+ appContext.getString(R.string.click_open);
			updateProgress(
					100,
					file.getName() + ","
							+ appContext.getString(R.string.decryptERR), true);
		}
		try {
			while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
				int percentDone = progressMonitor.getPercentDone();
				// A 100 here is skipped so the completion listener fires only from the result
				// branch below, after resultMessage is set.
				if (percentDone != 100) {
					updateProgress(percentDone, appContext
							.getString(R.string.decryptFile) + ":"
							+ file.getName(), false);
				}
				Thread.sleep(500);
			}

			if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
				LogUtil.error(logTag, progressMonitor.getException()
						.getMessage());
				resultMessage = appContext.getString(R.string.decryptERR)
						+ "," + file.getName() + ","
						+ appContext.getString(R.string.click_open);
				updateProgress(
						100,
						appContext.getString(R.string.decryptERR) + ","
								+ file.getName(), true);
			} else if (progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS) {
				// Set before the update below, which copies it into the notification text.
				resultMessage = appContext.getString(R.string.decryptOK) + ","
						+ file.getName() + ","
						+ appContext.getString(R.string.click_open);
				updateProgress(100, file.getName(), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
