/*
 * Posts the FTP server, upload and download notifications, all on one low-importance channel that
 * the constructor creates before anything is posted. During a transfer, showNotification posts an
 * ongoing notification with an indeterminate progress bar. When the transfer ends,
 * updateNotification posts under the same id a notification that can be tapped and is cancelled on
 * tap; it opens MainActivity with the file and root paths as extras. showActivityNotification
 * passes its arguments to the five-argument showNotification of NotificationHelper, and
 * getNotificationManager supplies the manager that the base class uses.
 */
package ftp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

import app.http.NotificationHelper;

/**
 * FTP服务器、上传和下载的通知
 */
public class FtpNotifier extends NotificationHelper {
    private Context context;
    private NotificationManager notificationManager;
    private String channelId = "FTPTransferChannelID";

    public FtpNotifier(Context context) {
        super(context);
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; calling this again with the same id does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "FTPTransferChannel", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** 常驻通知，点击打开指定页面 */
    public void showActivityNotification(String ticker, String title, String text, int id, Class<?> target) {
        showNotification(ticker, title, text, id, target);
    }

    /** 传输中的通知 */
    public void showNotification(String title, String text, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        // The caller later passes the same id to updateNotification, which replaces this ongoing
        // notification.
        notificationManager.notify(id, builder.build());
    }

    /** 完成后的通知，点击打开文件所在目录 */
    public void updateNotification(int id, String filePath, String rootPath, String message) {
        Intent gotoIntent = new Intent(context, MainActivity.class);
        gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        gotoIntent.putExtra("gotoPath", filePath);
        gotoIntent.putExtra("rootPath", rootPath);
        // The id also serves as the request code, so each transfer gets its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an older one with the same code so that the new path extras
        // take effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, gotoIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(message)
                .setContentText(filePath)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        Notification n = builder.build();
        notificationManager.notify(id, n);
    }

    @Override
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
