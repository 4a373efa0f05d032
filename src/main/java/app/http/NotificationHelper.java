/*
 * Posts a notification the user cannot clear, whose tap opens a given activity on top of a freshly
 * restarted MainActivity task. showNotification does all the work: it obtains the
 * NotificationManager, builds a two-activity PendingIntent, registers a high-importance channel on
 * API 26 and later, builds the notification with or without that channel, and posts it under the
 * caller's id. Posting again with the same id replaces the earlier notification.
 */
package app.http;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

//服务器通知类
public class NotificationHelper {
    private Context context;
    /**
     * Null until showNotification has run, so getNotificationManager returns null before the first
     * call.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification notification;
    private String channelId = "FTPChannelID";
    private String channelName = "FTPChannelName";

    public NotificationHelper(Context context) {
        this.context = context;
    }
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationCompat.Builder createBuilder(Context context, String channelId, String title, String content) {
        return new NotificationCompat.Builder(context,channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_notification)

                .setWhen(System.currentTimeMillis());
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void showNotification(String ticker, String title, String contextInfo, int notificationId,Class<?> cls) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent  notificationIntent= Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
        Intent intent = new Intent(context, cls);
        // The array order sets the back stack: MainActivity restarted as task root, then cls on
        // top. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0, so the
        // newly built intents take its place.
        PendingIntent contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{notificationIntent, intent}, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a duplicate, so this runs on
            // every call.
            NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = createBuilder(context, channelId, title, contextInfo);
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setContentText(contextInfo)
                    .setWhen(System.currentTimeMillis());
        }
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        // FLAG_NO_CLEAR keeps the user's clear-all action from removing the notification.
        notification.flags=Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }
}
