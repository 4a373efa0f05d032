/*
 * Copies each source path into the browser's current folder on a worker thread, recursing into
 * folders, and reports progress through handler messages and, when a notifier is set, a
 * notification. copiedBytes grows across every file of the task and is measured against the
 * caller-supplied totalSize, so overall progress spans all items, while per-file progress uses
 * each file's own length. The cancelled flag is set from another thread and checked after each
 * chunk read and after each item. Each top-level destination is registered in the browser's
 * copy-task map while copying, and every entry for this task is removed on the handler thread when
 * run ends.
 */
package app.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileListView;

import app.device.DateFormatter;
import app.device.FileUtils;
import app.ui.TransferNotification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 复制任务
 */
public class CopyTask implements Runnable {
    private Context context;
    private ArrayList<String> sourcePaths;// 源文件路径
    private String currentSrcPath = ""; // 当前操作的文件的绝对路径
    private String destDir = "";// 目标 文件夹
    private FileListView browser;
    private volatile boolean cancelled = false;
    private Handler handler;
    private long totalSize = 0;
    /**
     * Grows by each chunk written, so it reaches totalSize, the file bytes, when the copy ends.
     */
    private long copiedBytes = 0;
    private String currentDirPath = ""; // 该文件所有的的绝对路径的父目录.即当前目录
    private String rootPath = ""; // 非常重点,决定通知栏里的数据路径.
    private TransferNotification notifier;
    private int notificationId;

    public CopyTask(Context context, FileListView browser, Handler handler,
                    ArrayList<String> sourcePaths, long csize, AlertDialog dialog) {
        super();
        this.context = context;
        this.browser = browser;
        this.sourcePaths = sourcePaths;

        // destDir and currentDirPath capture the browser's folder at construction, so navigating
        // away later does not change where the copy goes.
        destDir = browser.getCurrentPath().getAbsolutePath();
        currentDirPath = browser.getCurrentPath().getAbsolutePath();
        rootPath = browser.getCurrentPath().getRoot().getAbsolutePath();// 根目录
        this.handler = handler;
        totalSize = csize;

    }

    @Override
    public void run() {
        try {
            // The separator is appended once, before joinPath builds each destination; sendPasteOk
            // reports destDir with it.
            destDir = destDir + "/";
            long startTime = System.currentTimeMillis();

            for (int i = 0; i < sourcePaths.size(); i++) {
                String absPathOld = sourcePaths.get(i);
                currentSrcPath = absPathOld;
                String filename = FileUtils.getFileName(absPathOld);
                File destFile = FileUtils.joinPath(destDir, filename);
                String absPathNew = destFile.getAbsolutePath();

                System.out.println("-------------- absPathNewReal====" + absPathNew);
                System.out.println("-------------- absPathOld====" + (new File(currentSrcPath)).isDirectory());
                // Registered before copying starts, keyed by destination path, so the entry exists
                // the whole time that item is written.
                browser.getCopyTasks().put(absPathNew, this);

                if ((new File(currentSrcPath)).isDirectory()) {

                    // The top-level index i is passed down, so every file inside a folder reports
                    // progress as item i.
                    copyDirectory(currentSrcPath, absPathNew, startTime, i);
                } else {
                    copyFile(currentSrcPath, absPathNew, startTime, i);
                }
                if (cancelled) {
                    break;
                }
            }
            // On a normal finish PASTE_OK comes from publishProgress once total progress reaches
            // 100; here it is sent only after a cancel, with iscancel true.
            if (cancelled) {
                sendPasteOk();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An I/O error ends the copy unfinished: the dialog closes as after a cancel.
            cancelled = true;
            sendPasteOk();
        } finally {
            // The copy has ended: a later cancel must not delete what this task wrote.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    browser.getCopyTasks().values().removeAll(Collections.singleton(CopyTask.this));
                }
            });
            if (notifier != null) {
                notifier.setFinished(true);
            }
        }
    }

    private void sendPasteOk() {
        Message dsmgs = handler.obtainMessage();
        dsmgs.what = R.id.PASTE_OK;
        Bundle dBundle = new Bundle();
        dBundle.putBoolean("iscancel", cancelled);
        dBundle.putString("absPathNew", destDir);
        dsmgs.setData(dBundle);
        handler.sendMessage(dsmgs);
    }

    /**
     * cspeed is bytes per millisecond, so it is multiplied by 1000 for the per-second label: 5,000
     * bytes/ms is formatted as 5,000,000 bytes per second.
     */
    private void publishProgress(int currentFileProgress, int cspeed, int leftTime, int i) {
        Message msg = handler.obtainMessage();
        msg.what = R.id.PASTE_PROGRESS_UPDATE;
        Bundle data = new Bundle();
        data.putInt("crnProgress", currentFileProgress);
        data.putString("speed", FileUtils.formatFileSize(cspeed * 1000) + "/s");
        data.putString("leftTime", DateFormatter.formatDuration(leftTime));
        // Float division keeps the fraction: 512 MiB of 1024 MiB gives 0.5, so totalProgress is
        // 50; PASTE_OK follows whenever this value is exactly 100.
        int totalProgress = (int) (copiedBytes / (float) totalSize * 100);
        data.putInt("totalProgress", totalProgress);
        data.putInt("index", i);
        msg.setData(data);
        handler.sendMessage(msg);
        if (totalProgress == 100) {
            sendPasteOk();
        }

        // The label shows the item's 1-based position, so index 1 appears as item 2.
        String fileName = FileUtils.getFileName(sourcePaths.get(i)) + "(" + context.getString(R.string.di) + " " + (i + 1)
                + context.getString(R.string.di_item) + ")";
        if (notifier != null) {
            // A null manager means the notification is not shown yet: the first call shows it with
            // the goto and root paths, later calls only update its file name and progress.
            if (notifier.getNotificationManager() == null) {
                notifier.setGotoPath(currentDirPath);
                notifier.setRootPath(rootPath);// 根目录
                notificationId = (int) System.currentTimeMillis();
                notifier.showNotification(fileName, context.getString(R.string.copyfile)
                        , context.getString(R.string.total) + sourcePaths.size() + context.getString(R.string.item)
                                + context.getString(R.string.copyOK) + "," + context.getString(R.string.click_open),
                 notificationId);
            } else {
                notifier.setFileName(fileName);
                notifier.updateProgress(totalProgress, notificationId, cspeed, leftTime);
            }
        }
    }

    /**
     * Creates the destination folder before listing, so empty folders are recreated too; files are
     * copied and subfolders recursed in listing order with the same start time and index, and
     * entries that are neither are skipped.
     */
    public void copyDirectory(String srcPath, String destinationDir, long start, int i) throws IOException {
        // 新建目标目录
        (new File(destinationDir)).mkdirs();
        // 获取源文件夹当前下的文件或目录
        File[] file = (new File(srcPath)).listFiles();
        // listFiles() returns null on an I/O error or missing permission; such a folder is treated
        // like an empty one. An empty folder reports 100% for item i.
        if (file == null || file.length == 0) {// 文件夹为空时,直接更新到100%
            publishProgress(100, 0, 0, i);
        } else {
            for (int j = 0; j < file.length; j++) {
                if (file[j].isFile()) {
                    // 源文件
                    File sourceFile = file[j];
                    // 目标文件
                    File targetFile = new File(new File(destinationDir).getAbsolutePath() + File.separator + file[j].getName());
                    copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath(), start, i);
                } else if (file[j].isDirectory()) { // 如果是子文件夹
                    copyDirectory(srcPath + "/" + file[j].getName(), destinationDir + "/" + file[j].getName(), start, i);
                }
            }
        }
    }

    /**
     * A missing source is skipped with no progress message. With full 1 MiB reads a 3 MiB file
     * publishes three updates at 33, 66 and 100 percent; a zero-length file creates an empty
     * target and publishes nothing.
     */
    public void copyFile(String oldPathFile, String newPathFile, long start, int i) throws IOException {
        File oldfile = new File(oldPathFile);
        if (oldfile.exists()) { // 文件存在时
            InputStream inStream = new FileInputStream(oldPathFile); // 读入原文件
            FileOutputStream fs = null;
            try {
                fs = new FileOutputStream(newPathFile);
                byte[] buffer = new byte[1024 * 1024];
                int byteread;
                long total = oldfile.length();
                long currTotal = 0;
                System.out.println("----------------- total ==" + total);
                // Both streams are closed in the finally block, also when read or write throws.
                while ((byteread = inStream.read(buffer)) != -1) {
                    // Checked before writing, so after a cancel the chunk just read is not
                    // written.
                    if (cancelled) {
                        break;
                    }
                    fs.write(buffer, 0, byteread);
                    copiedBytes += byteread; // 积累总读取字节数
                    currTotal += byteread; // 积累当前文件的读取字节数
                    // start is the task's start time, so this is the average speed over the whole
                    // task: 10,000,000 bytes after 2,000 ms gives 5,000 bytes/ms.
                    float cspeed = copiedBytes / (float) (System.currentTimeMillis() - start);
                    int currentFileProgress = (int) (currTotal / (float) total * 100);
                    // Remaining bytes over bytes per millisecond gives milliseconds: 20,000,000
                    // bytes left at 5,000 gives 4,000.
                    int leftTime = (int) ((totalSize - copiedBytes) / cspeed);
                    publishProgress(currentFileProgress, (int) cspeed, leftTime, i);
                }
                FileUtils.scanFile(context, newPathFile);
            } finally {
                try {
                    inStream.close();
                } finally {
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
        }
    }

    /**
     * Volatile, so the copying thread sees the change promptly.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Must be called before run for a notification to appear; without a notifier only handler
     * messages are sent.
     */
    public void setNotifier(TransferNotification notifier) {
        this.notifier = notifier;
    }

}
