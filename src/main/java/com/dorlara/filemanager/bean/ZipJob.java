/*
 * Holds the settings for one compression job and starts it. Callers fill the source path, file
 * list, output path, root path, password, level and listener through setters, then call start,
 * which hands the whole object to a new CompressTask and asks it for compressNext.
 */
package com.dorlara.filemanager.bean;

import android.content.Context;

import java.util.ArrayList;

import app.task.CompressTask;
import net.lingala.zip4j.exception.ZipException;

public class ZipJob
{
    /**
     * 压缩级别
     */
    private int compressionLevel;
    /**
     * 文件路径
     */
    private ArrayList<String>files;
    /**
     * 监听器
     */
    private ZipListener listener;
    /**
     * 压缩源路径
     */
    private String sourcePath;
    /**
     * 密码
     */
    private String password;
    /**
     * 压缩后的路径
     */
    private String outputPath;
    /**
     * 根目录
     */
    private String rootPath;
    /**
     * 上下文
     */
    private Context context;

    /**
     * Callback pair for the job's outcome; start itself only ever calls onZipError, after a
     * ZipException.
     */
    public interface ZipListener
    {
        void onZipSuccess(String path);

        void onZipError();

    }


    public ArrayList<String> getFiles()
    {
        return files;
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    public ZipListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getPassword() {
        return password;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }

    public void setCompressionLevel(int compressionLevel) {
        this.compressionLevel = compressionLevel;
    }

    public void setListener(ZipListener listener) {
        this.listener = listener;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * The context is the only value set at construction; every other field stays null or 0 until
     * its setter runs.
     */
    public ZipJob(Context context) {
        this.context = context;
    }

    /**
     * The ZipException is printed here. If it is thrown, the listener's error callback is made by
     * this method.
     */
    public void start() {
        CompressTask compressTask;
        try {
            // A failure in either the CompressTask constructor or compressNext lands in the same
            // catch, and nothing is rethrown, so callers learn of it only through the listener.
            compressTask = new CompressTask(this);
            compressTask.compressNext();
        } catch (ZipException e) {
            e.printStackTrace();
            // Without a listener the failure is only printed.
            if (listener != null) {
                listener.onZipError();
            }
        }
    }
}
