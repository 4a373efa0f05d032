/*
 * Variant of TransferNotification whose periodic update shows only the file name and a percentage.
 * Each progress update copies fileName into title before the shared logic runs.
 */
package app.ui;

import android.content.Context;

public class ProgressNotification extends TransferNotification {

    public ProgressNotification(Context context) {
        super(context);
    }

    @Override
    public synchronized void updateProgress(int progress, int notificationId, float speed, int size) {
        // This replaces the title that showNotification stored with the file name, so after the
        // first update the notification is titled by file.
        this.title = fileName;

        super.updateProgress(progress, notificationId, speed, size);
    }

    @Override
    public synchronized void showNotification(String fileName, String title, String text, int id) {
        super.showNotification(fileName, title, text, id);
    }

    @Override
    public void updateNotification(int notificationId, int progress, float speed, int size) {
        // Like the parent, nothing is posted until showNotification has built the notification.
        // Speed and size are ignored here.
        if (notification != null) {
            builder.setProgress(100, progress, false);

            builder.setContentTitle(title);
            builder.setContentText(progress + "%");

            notificationManager.notify(notificationId, builder.build());
        }
    }
}
