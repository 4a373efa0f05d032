/*
 * Searches a folder tree breadth-first for entries whose lowercased names match a regex built from
 * the keyword, and feeds matches into the browser's list. run announces the search, waits for the
 * UI thread, then walks the tree; matchFile buffers each hit in results through addResult and
 * calls publishResults, which moves the buffer into the browser at most once per 200 ms. Once the
 * search has started, a final publishResults(true) flushes the rest and tells the UI the search
 * ended, also after an exception.
 */
package app.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.view.FileListView;

import app.device.DateFormatter;
import app.device.FileUtils;
import app.device.SettingsUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

public class SearchTask implements Runnable {
    private String keyword;
    private FileListView browser;
    private LinkedHashMap<String, FileInfo2> results = new LinkedHashMap<>();
    private String searchPath;
    private long lastUpdateTime;
    private int fileCount = 0;
    private int folderCount = 0;
    private boolean suffixMatch = false;

    public SearchTask(FileListView browser, String keyword, String searchPath, boolean suffixFlag) {
        this.browser = browser;
        this.keyword = keyword;
        this.searchPath = searchPath;
        this.suffixMatch = suffixFlag;
    }

    /**
     * 广度遍历，获取目录下所有文件和文件夹
     *
     * @param path 搜索的起始目录
     * @param like 文件名匹配的正则表达式
     */
    private void searchDirectory(Context context, String path, String like) {
        //私有目录
        final String sysAndroidDir = "/storage/emulated/0/Android";

        // The start folder is handled apart: its files are matched at once, its subfolders queued,
        // and only there is the private Android folder left out, by exact path. If the start
        // folder cannot be listed, the exception reaches run's catch.
        Queue<File> fileSearchQueue = new LinkedList<File>();
        for (File fs : (new File(path)).listFiles()) {
            // Hidden entries are skipped unless the show-hidden setting, read on each check, is
            // on.
            if (fs.isHidden() && !SettingsUtil.isShowHideFile(context)) {
                continue;
            }
            if (fs.isDirectory()) {
                //文件夹
                if (!fs.getAbsolutePath().equals(sysAndroidDir)) {
                    fileSearchQueue.offer(fs);
                }
            } else {
                //文件
                matchFile(context, fs, like);
            }
        }

        // 如果用户提出停止搜索请求，则停止
        while (!fileSearchQueue.isEmpty() && !browser.isSearchStopped()) {
            File fl = fileSearchQueue.poll();
            // Folders are matched when dequeued, so matching folders are reported too, including
            // the start folder's subfolders.
            matchFile(context, fl, like); //文件夹当成文件
            File[] files = fl.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isHidden() && !SettingsUtil.isShowHideFile(context)) {
                    continue;
                }
                if (f.isDirectory()) {
                    //文件夹
                    fileSearchQueue.offer(f);
                } else {
                    //文件
                    matchFile(context, f, like);
                }
            }
        }
    }

    //将匹配到的文件缓存起来
    private synchronized void addResult(Context context, File f) {
        // Synchronized with publishResults so the buffer does not change while it is copied;
        // keying by absolute path makes a repeat overwrite the earlier entry.
        FileInfo2 info = new FileInfo2(f.getAbsolutePath());
        info.setLastModifiedOriginal(f.lastModified());
        info.setLastModified(DateFormatter.formatDate(new Date(f.lastModified())));
        info.setAbsolutePath(f.getAbsolutePath());
        info.setFileName(f.getName());
        info.setPrePath(null);
        if (f.isDirectory()) {
            // listFiles() may return null for an unreadable directory; it then counts as empty.
            File[] subFiles = f.listFiles();
            info.setSubFileNum("" + (subFiles == null ? 0 : subFiles.length));
            info.setDirectory(true);
            info.setFile(false);
            results.put(info.getAbsolutePath(), info);

        } else if (f.isFile()) {
            info.setSubFileNum("");
            info.setFileSize(FileUtils.formatFileSize(f.length()));
            info.setDirectory(false);
            info.setFile(true);
            results.put(info.getAbsolutePath(), info);
        }
    }

    /**
     * Spaces become alternatives. For example, "jpg png" becomes ".*(jpg|png)+.*". Each
     * alternative is quoted, so regex metacharacters in the keyword match literally.
     */
    private String toRegex(String keyword) {
        StringBuilder sb = new StringBuilder();
        // Lowercases with the default locale, the same one matchFile applies to names.
        for (String part : keyword.toLowerCase(Locale.getDefault()).split(" ", -1)) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(Pattern.quote(part));
        }
        String likeType = sb.toString();
        System.out.println("likeType===" + likeType);
        if (suffixMatch) {
            // Suffix mode anchors at the end. For example, ".mp3" matches names ending in ".mp3".
            return ".*(" + likeType + ")$";
        } else {
            // Without suffix mode an alternative may appear anywhere: "jpg" matches "my.jpg.bak".
            return ".*(" + likeType + ")+.*";
        }
    }


    /**
     * 若匹配到文件，则写入到results缓存数组，并更新搜索结果界面
     *
     * @param file 待匹配的文件
     * @param like 文件名匹配的正则表达式
     */
    private void matchFile(Context context, File file, String like) {
        if (file.getName().toLowerCase(Locale.getDefault()).matches(like)) {
            if (file.isDirectory()) {
                // Counts are cumulative for the whole search, unlike results, which is emptied on
                // each publish.
                folderCount++;
            } else {
                fileCount++;
            }
            addResult(context, file);
            publishResults(false);
        }
    }

    /**
     * 更新搜索结果界面
     *
     * @param searchFinish 搜索是否已结束
     */
    public synchronized void publishResults(boolean searchFinish) {
        // Throttles updates to one per 200 ms while searching; the final call passes true and
        // always goes through.
        if ((System.currentTimeMillis() - lastUpdateTime > 200) || searchFinish) {
            lastUpdateTime = System.currentTimeMillis();
            String columnNames[] = browser.getColumnNames();

            for (Map.Entry<String, FileInfo2> entry : results.entrySet()) {
                FileInfo2 info = entry.getValue();
                Map<String, Object> item = new HashMap<String, Object>();
                // Each row maps the first five column names to path, name, size text, date and
                // checked state; column 2 holds the child count for folders and the formatted size
                // for files.
                item.put(columnNames[0], info.getAbsolutePath());
                item.put(columnNames[1], info.getFileName());
                if (info.isDirectory()) {
                    item.put(columnNames[2], info.getSubFileNum());
                } else {
                    item.put(columnNames[2], info.getFileSize());
                }
                item.put(columnNames[3], info.getLastModified());

                item.put(columnNames[4], info.isChecked());
                browser.addFileItem(item, entry.getKey(), info);
            }
            // Emptied after the rows are handed over, so each match is added once.
            results.clear();
            browser.sortFiles();
            Handler mHandler = browser.getUiHandler();
            Message msg = mHandler.obtainMessage();
            Bundle dBundle = new Bundle();
            dBundle.putBoolean("isFinished", searchFinish);
            dBundle.putInt("fileNum", fileCount);
            dBundle.putInt("folderNum", folderCount);
            msg.setData(dBundle);
            msg.what = R.id.update_search_result;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        // An empty or null keyword returns before any message, so the UI gets neither a start nor
        // a finish.
        if (keyword == null || keyword.equals("")) {
            return;
        }
        browser.getUiHandler().sendEmptyMessage(R.id.start_search_files);

        try {
            // Waits until the UI thread has cleared the list for the search, so the results are
            // not mixed with the folder shown before.
            final java.util.concurrent.CountDownLatch cleared = new java.util.concurrent.CountDownLatch(1);
            // The handler runs messages in order, so this runnable runs after start_search_files
            // has been handled.
            browser.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    cleared.countDown();
                }
            });
            cleared.await();
            // Set after the wait, so the first batch goes out 200 ms after the walk starts.
            lastUpdateTime = System.currentTimeMillis();
            String like = toRegex(keyword);
            searchDirectory(browser.getContext(), searchPath, like);
            this.publishResults(true);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure still sends a finished message with the counts reached so far.
            this.publishResults(true);
        }

    }
}
