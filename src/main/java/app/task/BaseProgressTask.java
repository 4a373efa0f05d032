package app.task;

import android.content.Context;

import app.ui.ProgressNotification;

/**
 * Shared notification handling for tasks that poll a zip4j monitor; subclasses supply the texts
 * and paths shown.
 */
public abstract class BaseProgressTask {
	protected Context context;
	protected ProgressNotification notifier;
	protected CompletionListener listener;
	private int notifyId;

	/** Abstract contract for notifying completion */
	public interface CompletionListener {
		void onComplete();
	}

	public BaseProgressTask(Context context) {
		this.context = context;
		notifier = new ProgressNotification(context);
	}

	public void setListener(CompletionListener listener) {
		this.listener = listener;
	}

	/** Common progress update logic: show notification or update existing one */
	protected void updateProgress(int progress, String title, boolean isError) {
		// The first call creates the notification and only later calls update it, so the progress
		// value passed on that first call is not shown.
		if (notifier.getNotificationManager() == null) {
			// The id comes from the clock truncated to int, and every later update must reuse it
			// to reach the same notification.
			notifyId = (int) System.currentTimeMillis();
			notifier.setGotoPath(getParentPath());
			notifier.setRootPath(getDestination());
			notifier.showNotification(title, getActionName(), getResultMessage(), notifyId);
		} else {
			if (isError) {
				notifier.setFileName(title);
				notifier.updateContentText(getResultMessage());
				notifier.setContentText2(getResultMessage());
				notifier.updateProgress(progress, notifyId, 0f, 0);
			} else {
				// Completion is signalled only by a non-error call with exactly 100; callers skip
				// 100 while polling so the listener fires once.
				if (progress == 100) {
					notifier.updateContentText(getResultMessage());
					notifier.setContentText2(getResultMessage());
					if (listener != null) {
						listener.onComplete();
					}
				}
				notifier.updateProgress(progress, notifyId, 0f, 0);
			}
		}
	}

	/** Should return final message shown in notification when task finishes */
	abstract String getResultMessage();

	/** Should return task action label (e.g., encrypt/extract/decrypt) */
	abstract String getActionName();

	/** Returns the path set as the notification's goto path */
	abstract String getParentPath();

	/** Returns the path set as the notification's root path */
	abstract String getDestination();
}
