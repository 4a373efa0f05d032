/*
 * Keeps FileObservers over directory trees and reports added or removed files to a Listener.
 * startWatching does a depth-limited walk from rootPath, then a full recursive walk of each
 * rootPaths entry, and starts every observer it created. watchedPaths and watchers are parallel
 * lists: index i holds the path and the observer for the same directory. Each observer forwards
 * its events to onFileEvent, which watches new directories and reports new files on create or
 * move-in, and drops observers on delete or move-out. A null watchers list marks the stopped
 * state, and setRootPaths and setIgnoredFiles must be called before startWatching.
 */
package app.watch;

import android.content.Context;
import android.os.FileObserver;

import app.device.SettingsUtil;
import app.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DirectoryWatcher {
    private static final String TAG = "a";
    private List<DirObserver> watchers;
    private ArrayList<String> watchedPaths;
    private String rootPath;
    private String[] rootPaths;
    private String[] ignoredFiles;
    private Context context;
    private Listener listener;
    public DirectoryWatcher(Context context,String rootPath){
        this.context=context;
        this.rootPath=rootPath;
    }

    /**
     * Adds an observer for rootName, and recursively for every subdirectory not in ignoredFiles,
     * without starting any of them. A path already in watchedPaths, a missing path or a
     * non-directory is skipped, which also ends the recursion there.
     */
    private void watchTree(String rootName) {
        if (watchedPaths.contains(rootName)) {
            return;
        }
        File rootFile = new File(rootName);
        // 跳过不存在的或不是文件夹的
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            return;
        }
        DirObserver mWatch = new DirObserver(rootName);
        this.watchedPaths.add(rootName);
        this.watchers.add(mWatch);
        File files[] = rootFile.listFiles();
        if (null != files){
            for (File file : files) {
                if (!isIgnored(file.getAbsolutePath())) {
                    if (file.isDirectory()) {
                        watchTree(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private synchronized void watchDir(String path) {
        // 如果已经停止，就不监听
        if (null == watchers) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // Records the list size so that only the observers watchTree appends are started; the
            // earlier ones are already running.
            int first = this.watchers.size();
            this.watchTree(path);
            for (int i = first; i < this.watchers.size(); i++) {
                this.watchers.get(i).startWatching();
            }
        }
    }

    // 停止监听某个目录，并从两个列表中移除
    private synchronized void unwatchDir(String path) {
        if (null == watchers) {
            return;
        }
        // Relies on watchedPaths and watchers sharing indexes, so the observer at the path's index
        // belongs to that path; removing from both lists keeps them aligned.
        int index = this.watchedPaths.indexOf(path);
        LogUtil.debug(TAG, "index=" + index + ",path=" + path);
        if (-1 == index) {// 没有找到，说明被监听的目录里没有path
            return;
        }
        DirObserver observer = this.watchers.get(index);
        LogUtil.debug(TAG, "observer.getPath()==" + observer.getPath());
        observer.stopWatching();
        this.watchers.remove(observer);
        this.watchedPaths.remove(path);
    }

    /**
     * 获取字符串中某个字符的数量
     */
    private int countOccurrences(String str, String filter) {
        // Counts occurrences by the length lost when they are removed, which equals the count only
        // for a one-character filter; "/a/b" with "/" gives 4 - 2 = 2.
        return str.length() - str.replace(filter, "").length();
    }

    /**
     * 判断某个文件是否放忽略。
     */
    private boolean isIgnored(String path) {
        for (String ignoreFile : this.ignoredFiles) {
            // Compares whole paths, ignoring case; a path below an ignored directory does not
            // match unless it is listed itself.
            if (ignoreFile.equalsIgnoreCase(path)) {
                LogUtil.debug(TAG, "不监听此文件，ignoreFile==" + path);
                return true;
            }
        }
        return false;
    }

    private void handleEvent(int event, String path) {
        boolean requestScan = false;
        switch (event) {// 一下事件是文件和夹都有，所以要判断是不是目录。
            case FileObserver.MOVED_FROM:// 文件，目录被移走。
                // Moving out goes through stopWatch, so the observers of subdirectories are
                // dropped as well.
                stopWatch(path);
                break;
            case FileObserver.MOVED_TO:// 文件，目录被移来.
                watchDir(path);
                requestScan = true;
                break;
            case FileObserver.CREATE:// 文件，目录被创建。
                watchDir(path);
                requestScan = true;
                break;
            case FileObserver.DELETE:// 文件，目录被删除。
                unwatchDir(path);
                // The path no longer exists, so isDirectory is false here and the listener hears
                // of a deleted directory as well as a deleted file.
                File deleted = new File(path);
                if (!deleted.isDirectory() && listener != null) {
                    listener.onFileRemoved(deleted.getAbsolutePath());
                }
                break;
        }
        // 通知监听者有新文件。
        if (requestScan) {
            File file = new File(path);
            // Only non-directories reach the listener; directories are handled by watchDir above.
            if (!file.isDirectory() && listener!=null) {
                listener.fileAdded(file.getAbsolutePath());
            }
        }
    }

    public synchronized void onFileEvent(int event,String path){
        this.handleEvent(event,path);
    }

    public synchronized void stopWatch(String path){
        this.unwatchDir(path);
        // The folders below it are watched by observers of their own.
        if (watchedPaths != null) {
            for (String sub : new ArrayList<>(watchedPaths)) {
                // Matching with a trailing slash keeps a sibling such as /a/bc from counting as
                // inside /a/b. Iterating over a copy lets unwatchDir change watchedPaths during
                // the loop.
                if (sub.startsWith(path + "/")) {
                    this.unwatchDir(sub);
                }
            }
        }
    }

    public void setRootPaths(String[] rootPaths){
        this.rootPaths=rootPaths;
    }

    public void setIgnoredFiles(String[] ignoredFiles){this.ignoredFiles=ignoredFiles;}

    public void setListener(Listener listener){this.listener=listener;}

    public synchronized void startWatching(){
        long start = System.currentTimeMillis();
        // A second call while already watching does nothing.
        if (this.watchers != null) {
            return;
        }
        this.watchers = new ArrayList<>();
        this.watchedPaths = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        stack.push(this.rootPath);
        // 监听的深度，不能太深。
        int baseCount = this.countOccurrences(this.rootPath, "/");
        LogUtil.debug(TAG, "char num = " + this.countOccurrences(this.rootPath, "/"));
        // 循环遍历文件夹
        while (!stack.isEmpty()){
            String parent = stack.pop();// 父目录
            if (this.isIgnored(parent)) {// 忽略某些目录
                continue;
            }
            // These paths are added unconditionally, and a later watchTree call skips any path
            // already listed, so a directory reached by both walks gets one observer.
            this.watchedPaths.add(parent);
            this.watchers.add(new DirObserver(parent));
            File parenFile = new File(parent);
            File[] files = parenFile.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")
                        && !file.isHidden()) {
                    int curLevel = this.countOccurrences(file.getAbsolutePath(), "/");
                    // Depth is counted in slashes below rootPath. With rootPath /sdcard (1 slash)
                    // and a level setting of 2, /sdcard/a/b (3 slashes) gives 2 and stops. Every
                    // entry of one directory has the same depth, so the break skips all of its
                    // remaining children.
                    if (curLevel - baseCount >= SettingsUtil.getObserverFileLevel(context)) {
                        break;// 如果超过了层，就不再压入本目录剩余的子目录。
                    }
                    // Pushing onto a stack makes the walk depth-first.
                    stack.push(file.getPath());// 把文件夹压入栈，供下次循环
                }
            }
        }
        // 打开主目录及其下子目录监听事件
        for(String rootName:this.rootPaths){
            this.watchTree(rootName);
        }
        for (DirObserver mFileObserver : this.watchers) {
            mFileObserver.startWatching();
        }
        LogUtil.debug(TAG, "watching time =" + (System.currentTimeMillis() - start));
    }

    public synchronized void stopWatching() {
        if (this.watchers == null) {
            return;
        }
        for (DirObserver observer : watchers) {
            observer.stopWatching();
        }
        // Setting watchers to null marks the stopped state that startWatching, watchDir and
        // unwatchDir check; watchedPaths is left as is and replaced on the next start.
        this.watchers.clear();
        this.watchers = null;
    }

    class DirObserver extends FileObserver {
        private String path;

        public DirObserver(String path) {
            super(path);
            this.path=path;
        }

        public String getPath(){
            return this.path;
        }

        @Override
        public void onEvent(int event, String path) {
            // Clears the top eight bits of the event mask, so flags set there do not stop it
            // matching the constants compared in handleEvent.
            event = event & 0xffffff;
            if (path != null) {
                // FileObserver gives a path relative to the watched directory, or null for the
                // directory itself, so it is joined to this observer's path.
                path = this.path + "/" + path;
            } else {
                path = this.path;
            }
            // Goes through the synchronized onFileEvent, so events from the observer thread are
            // serialised with start and stop.
            DirectoryWatcher.this.onFileEvent(event, path);
        }
    }

    public interface Listener{
        void onFileRemoved(String path);
        void fileAdded(String path);
    }
}
