/*
 * Holds the settings for unpacking one archive and starts the matching worker. Callers fill the
 * destination, folder name, password and listener through the setters, and the archive list
 * through getArchivePaths, since no setter exists for it. extract then works out the target folder
 * and starts a thread running UnrarTask or ExtractTask, which is handed this object to read its
 * settings from. If the target folder already exists, no thread starts and the listener gets
 * onExtracted at once.
 */
package com.dorlara.filemanager.bean;

import android.content.Context;
import android.text.TextUtils;

import app.device.FileUtils;
import app.log.LogUtil;
import app.task.ExtractTask;
import app.task.UnrarTask;

import java.io.File;
import java.util.ArrayList;

public class ArchiveExtractor {
    /**
     * Parent directory of the new folder, used only while desAbsPath is still null.
     */
    private String destDir;
    private String folderName;
    // The absolute path of the destination directory for extracting the file
    private String desAbsPath;
    private String password;
    private String archiveRoot;
    private Context context;
    private ExtractListener listener;
    private ArrayList<String> archivePaths;
    /**
     * Set inside extract, not by callers: the directory the folder is created under, kept so
     * repeated calls build the same target.
     */
    private String basePath;

    public interface ExtractListener {

        void onStart();

        void onExtracted(String destPath);

        void onProgress();


        void onError();

        void onCancel();

        void onFinish();
    }


    public ArchiveExtractor(Context context) {
        this.context = context;
        archivePaths = new ArrayList<>();

    }

    public Context getContext() {
        return context;
    }

    public String getDesAbsPath() {
        return desAbsPath;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getPassword() {
        return password;
    }

    public String getArchiveRoot() {
        return archiveRoot;
    }

    public ExtractListener getListener() {
        return listener;
    }

    public ArrayList<String> getArchivePaths() {
        return archivePaths;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    public void setDesAbsPath(String desAbsPath) {
        this.desAbsPath = desAbsPath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setArchiveRoot(String archiveRoot) {
        this.archiveRoot = archiveRoot;
    }

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    public void extract() {
        // A null, empty or whitespace-only name falls back to the first archive's base name, so
        // archivePaths needs at least one entry before extract runs.
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(folderName.trim()))
            folderName = FileUtils.getBaseName(archivePaths.get(0));
        LogUtil.debug("jucf", "desAbsPath==" + desAbsPath);
        if (desAbsPath == null) {
            // With destDir "/sdcard/Out" and folderName "photos", the target is
            // "/sdcard/Out/photos/" and basePath becomes "/sdcard/Out".
            desAbsPath = destDir + "/"+ folderName +"/";
            basePath = destDir;
        } else {
            // basePath keeps the chosen folder, so calling extract again (a password retry)
            // builds the same target instead of nesting folderName again.
            if (basePath == null)
                basePath = desAbsPath;
            desAbsPath = basePath + "/" + folderName + "/";
        }
        // An existing target counts as already extracted; the listener gets the folder name, not
        // the full path, and must be set before this call.
        if (new File(desAbsPath).exists()) {
            listener.onExtracted(folderName);
            return;
        }
        //调用不同解压算法
        if (new File(archivePaths.get(0)).getName().toLowerCase().endsWith(".rar")) {
            // Only the first path's name decides: "Photos.RAR" matches after lowercasing and goes
            // to UnrarTask, every other name to ExtractTask. The work runs on its own thread, so
            // extract returns before extraction ends.
            new Thread(new UnrarTask(this)).start();

        } else {
            new Thread(new ExtractTask(this)).start();
        }
    }
}
