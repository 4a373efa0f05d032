/*
 * Extracts the first archive of an ArchiveExtractor into its destination with RarArchive,
 * reporting progress to a notification and to the extractor's listener. A RAR archive with no
 * password gets only listener.onStart and no extraction. During extraction each progress callback
 * updates the notification, and the one whose progress equals the total also calls onFinish; any
 * exception calls onError.
 */
package app.task;

import android.text.TextUtils;
import android.util.Log;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ArchiveExtractor;

import archive.RarArchive;
import rar.ExtractListener;
import app.ui.ProgressNotification;

import java.io.File;

/**
 * 解压文件任务
 */
public class UnrarTask implements Runnable {
    private ProgressNotification notifier;
    private static String TAG = "UnRARThread";
    private ArchiveExtractor task;
    private int notificationId;

    public UnrarTask(ArchiveExtractor task) {
        this.task = task;
        notifier = new ProgressNotification(task.getContext());
    }

    @Override
    public void run() {
        // Only the first archive path is used.
        final String filePath = task.getArchivePaths().get(0);
        final ArchiveExtractor.ExtractListener listener = task.getListener();
        final File archive = new File(filePath);
        try {
            String password = task.getPassword();
            if (RarArchive.isArchive(archive) && TextUtils.isEmpty(password)) {
                if (listener != null) {
                    listener.onStart();
                }
                return;
            }
            //开始解压
            RarArchive.extract(filePath, task.getDesAbsPath(), password, new ExtractListener() {
                @Override
                public void onProgress(long progress, long total) {
                    // Completion is recognized only when progress equals total.
                    if (progress == total) {
                        //完成
                        updateProgress(100, archive.getName(), false);
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } else {
                        //解压进度
                        updateProgress((int) (progress * 100.0F / total), archive.getName(), false);
                    }
                }

                @Override
                public boolean onFile(File desFile) {
                    Log.d(TAG, "file.getAbsolutePath()==" + desFile.getAbsolutePath());
                    return false;
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        }
    }

    private void updateProgress(int totalProgress, String fileName, boolean iserror) {
        // Speed and remaining time are always passed as 0, so only the percentage changes between
        // updates.
        int cspeed = 0;
        if (notifier.getNotificationManager() == null) {
            // The truncated millisecond time serves as the notification id. The first call only
            // shows the notification, so its progress value is not applied.
            notificationId = (int) System.currentTimeMillis();
            notifier.setGotoPath(task.getBasePath());// 解压的文件路径
            notifier.setRootPath(task.getArchiveRoot());// 根目录
            notifier.showNotification(fileName,
                    task.getContext().getString(R.string.uncompressFile),
                    task.getContext().getString(R.string.extractOK) + " " + fileName, notificationId);
        } else {
            // On error the notification's file name gains the extraction-error text before the
            // update.
            if (iserror) {
                notifier.setFileName(fileName + "," + task.getContext().getString(R.string.uncompressErr));
                notifier.updateProgress(totalProgress, notificationId, cspeed, 0);
            } else {
                notifier.updateProgress(totalProgress, notificationId, cspeed, 0);
            }
        }
    }
}
