/*
 * Posts and refreshes a progress notification for a file transfer. showNotification creates the
 * manager, channel and builder. A single-thread executor runs a loop that calls updateNotification
 * about once per second, using progress, speed and size stored by updateProgress. That loop runs
 * while finished is false. updateProgress(100) sets finished, which ends the loop, and posts a
 * final tappable notification; a later show or progress call clears the flag and queues a new
 * loop. The loop and the synchronized update methods share these fields under this object's lock.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.device.DateFormatter;
import app.device.FileUtils;
import app.log.LogUtil;

public class TransferNotification {

    private static String tag = "MyNotification";
    protected String channelId = "MyNotificationChannelID";
    protected String channelName = "MyNotificationChannelName";
    protected NotificationManager notificationManager;
    protected Notification notification;
    protected NotificationCompat.Builder builder;
    protected Context context;
    protected int progress;
    protected float speed;
    protected int size;
    protected int notificationId;
    /**
     * Written by callers on other threads and read by the loop without locking. volatile makes
     * each change visible to the loop at its next check.
     */
    protected volatile boolean finished = false;
    protected String title = "";
    protected ExecutorService executor;
    protected String gotoPath, fileName, rootPath;
    private String contentText, contentTitle;

    public TransferNotification(Context context) {
        this.context = context;

        // With one core and one maximum thread and an unbounded queue, update loops run one at a
        // time, and a queued loop waits until the running one exits. allowCoreThreadTimeOut lets
        // the idle thread end after 1 second.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // The loop starts before showNotification is called, and each tick does nothing until
        // notification is set.
        startUpdateLoop();
    }

    private void showFinalState2(int notificationId) {
        LogUtil.debug(tag, " showFinalState(int notificationId)  is called!");
        try {

            // Only when gotoPath is set does a tap open MainActivity with the gotoPath and
            // rootPath extras. CLEAR_TOP with SINGLE_TOP reuses an existing instance, and
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
            if (gotoPath != null) {
                Intent gotoIntent = new Intent(context, MainActivity.class);
                gotoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                gotoIntent.putExtra("gotoPath", gotoPath);
                gotoIntent.putExtra("rootPath", rootPath);
                PendingIntent gotoPendingIntent = PendingIntent.getActivity(context, 0, gotoIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                builder.setContentIntent(gotoPendingIntent);
            }

            // Progress (0, 0) removes the bar. Title and text go back to the values saved by
            // showNotification or setContentText2, and ongoing is cleared so the notification can
            // be swiped away.
            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setContentInfo("")
                    .setSubText(null);

            builder.setShowWhen(true);

            Notification n = builder.build();

            // This is an assignment, not an OR, so FLAG_AUTO_CANCEL becomes the only flag on the
            // built notification.
            n.flags = Notification.FLAG_AUTO_CANCEL;
            //设置为默认的声音、震动和指示灯
            n.defaults |= Notification.DEFAULT_SOUND;
            n.defaults |= Notification.DEFAULT_VIBRATE;
            n.defaults |= Notification.DEFAULT_LIGHTS;

            LogUtil.debug(tag, "showFinalState ---- notificationId===" + notificationId);

            notificationManager.notify(notificationId, n);
            LogUtil.debug(tag, "gotoPath=" + gotoPath + ",filename=" + fileName);
        } catch (Exception e) {
            // Any failure cancels every notification this app has posted, not just this one.
            notificationManager.cancelAll();
            Log.e(tag, "---notification is err." + e.getCause());
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected NotificationCompat.Builder buildNotification(Context context, String NOTIFICATION_CHANNEL_ID, String title, String text) {
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID) // A string identifier for this channel. You can choose any string you want, provided it's unique within your package.
                .setContentTitle(title).setContentText(text).setSmallIcon(R.mipmap.ic_notification)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public String shortenName(String str, int n) {
        if (str.length() > n) {
            // Keeps the first n-6 and last 6 characters around "...". With n=17, a 25-character
            // name becomes 11 + 3 + 6 = 20 characters. Shortening that result again returns the
            // same string.
            str = str.substring(0, n - 6) + "..." + str.substring(str.length() - 6, str.length());
        }

        return str;
    }

    public void updateContentText(String text) {
        builder.setContentText(text);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setContentText2(String contentText2) {
        this.contentText = contentText2;
    }

    public void setGotoPath(String gotoPath) {
        LogUtil.debug(tag, "gotoPath==" + gotoPath);
        this.gotoPath = gotoPath;
    }

    public synchronized void updateProgress(int progress, int notificationId, float speed, int size) {
        this.progress = progress;
        this.speed = speed;
        this.size = size;
        // Progress 100 marks the transfer done, which stops the loop at its next check, and posts
        // the final state. A later update below 100 after completion clears the flag and queues a
        // fresh loop.
        if (progress == 100) {
            finished = true;
            showFinalState2(notificationId);
        } else if (finished) {
            this.finished = false;
            startUpdateLoop();
        }
    }

    public void setFinished(boolean b) {
        this.finished = b;
    }

    public void setRootPath(String path) {
        LogUtil.debug(tag, "rootPath==" + path);
        this.rootPath = path;
    }

    public synchronized void showNotification(String fileName, String title, String text, int id) {
        this.fileName = fileName;
        LogUtil.debug(tag, "filename = " + this.fileName);
        LogUtil.debug(tag, "show notificationID=" + id);
        this.notificationId = id;
        // The 1200 ms sleep is longer than the loop's 1000 ms pause, so the old loop can see
        // finished and exit before the flag is cleared. Otherwise it would keep running, and the
        // new loop would wait forever in the single-thread queue. The lock is held during the
        // sleep, so other synchronized calls wait too.
        if (finished) {
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.finished = false;
            startUpdateLoop();
        }

        contentText = text;
        contentTitle = title;

        this.title = title;
        // The manager is fetched only here, so updateNotification and the final state depend on
        // showNotification having run.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a channel is required. Creating the same channel ID again on later calls
        // keeps a single channel, and low importance posts it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = buildNotification(context, channelId, title, text);
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
        }

        //设置进度条
        builder.setProgress(100, progress, false);
        // The bar starts at the stored progress out of 100, and the timestamp is hidden while the
        // transfer runs.
        builder.setShowWhen(false);
        notification = builder.build();

        notificationManager.notify(id, notification);
    }

    public void startUpdateLoop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //标志位
                while (!finished) {
                    // finished is checked again under the lock so that no tick posts after
                    // updateProgress has marked completion. updateNotification can be overridden,
                    // so subclasses change what each tick shows.
                    synchronized (TransferNotification.this) {
                        if (!finished) {
                            updateNotification(notificationId, progress, speed, size);
                        }
                    }
                    try {
                        // An interrupt is printed and the loop continues; it ends only when
                        // finished becomes true.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void updateNotification(int notificationId, int progress, float speed, int size) {
        if (notification != null) {
            //设置进度条
            builder.setProgress(100, progress, false);

            // This runs on the stored name every tick, but once shortened the name stays the same.
            // A null fileName is not handled here.
            fileName = shortenName(fileName, 17);
            builder.setContentTitle(fileName + " " + title + " " + progress + "%");
            builder.setContentText(FileUtils.formatSize((long) size));
            // speed is multiplied by 1000 before formatting and shown with a per-second suffix,
            // and size is shown as the content text.
            builder.setSubText(FileUtils.formatSize((long) (speed * 1000)) + "/s");
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
