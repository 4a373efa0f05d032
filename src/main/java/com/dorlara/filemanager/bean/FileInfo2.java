package com.dorlara.filemanager.bean;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

/**
 * 文件信息基础模型
 * 封装单个文件或文件夹的基本属性（路径、大小、日期等）
 */
public class FileInfo2 implements Serializable {

    /**
     * This UID must stay unchanged for serialized instances to deserialize. FileTreeNode declares
     * its own UID.
     */
    private static final long serialVersionUID = 8785533352576283271L;
    protected String absolutePath;        // 文件绝对路径
    protected String fileSize;            // 文件大小
    protected String fileName;            // 文件名
    /**
     * A formatted date string for display. lastModifiedOriginal holds the raw timestamp used for
     * numeric comparison.
     */
    protected String lastModified;        // 修改日期
    protected long lastModifiedOriginal;  // 原始修改时间戳
    protected String subFileNum;          // 子文件数量（仅文件夹有意义）
    protected String accessTime;          // 访问时间
    protected String warnInfos;           // 警告信息
    /**
     * Bitmap is not Serializable. Serializing an instance with this field set would throw
     * NotSerializableException.
     */
    protected Bitmap thumbnailBm = null;  // 缩略图 Bitmap
    /**
     * isFile and isDirectory are set independently, and no code here keeps them mutually
     * exclusive.
     */
    protected boolean isFile = true;      // 是否为文件
    protected boolean isDirectory = false; // 是否为文件夹
    /**
     * Subclass FileTreeNode declares its own prePath, which hides this field. This class provides
     * no getter for it.
     */
    protected FileInfo2 prePath = null;   // 父文件夹引用
    protected boolean isChecked = false;  // 是否被选中（多选模式）

    /**
     * 构造函数
     *
     * @param absolutePath 文件绝对路径
     */
    public FileInfo2(String absolutePath) {
        super();
        this.absolutePath = absolutePath;
    }

    /**
     * 获取文件绝对路径
     *
     * @return 文件绝对路径字符串
     */
    public String getAbsolutePath() {
        return this.absolutePath;
    }

    public String getPath() {
        return this.absolutePath;
    }

    /**
     * 获取访问时间
     *
     * @return 访问时间字符串
     */
    public String getAccessTime() {
        return this.accessTime;
    }

    /**
     * 获取文件名
     *
     * @return 文件名字符串
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * 获取文件大小
     *
     * @return 文件大小字符串
     */
    public String getFileSize() {
        return this.fileSize;
    }

    /**
     * 获取修改日期
     *
     * @return 修改日期字符串
     */
    public String getLastModified() {
        return this.lastModified;
    }

    /**
     * 获取原始修改时间戳
     *
     * @return 修改时间戳
     */
    public long getLastModifiedOriginal() {
        return lastModifiedOriginal;
    }

    /**
     * 获取子文件数量（仅文件夹有意义）
     *
     * @return 子文件数量字符串
     */
    public String getSubFileNum() {
        return this.subFileNum;
    }

    /**
     * 判断文件是否存在于文件系统
     *
     * @return true=文件存在
     */
    public boolean exists2() {
        // Checks the file system on every call, so the result can change between calls. The cached
        // flags are not consulted.
        return new File(this.absolutePath).exists();
    }

    /**
     * 获取是否被选中（多选模式）
     *
     * @return true=已选中
     */
    public boolean isChecked() {
        return this.isChecked;
    }

    /**
     * 判断是否为文件夹
     *
     * @return true=是文件夹
     */
    public boolean isDirectory() {
        return this.isDirectory;
    }

    /**
     * 设置文件绝对路径
     *
     * @param absolutePath 文件绝对路径
     */
    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * 设置访问时间
     *
     * @param accessTime 访问时间字符串
     */
    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    /**
     * 设置选中状态（多选模式）
     *
     * @param isChecked true=已选中
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 设置文件名
     *
     * @param fileName 文件名
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 设置文件大小
     *
     * @param fileSize 文件大小字符串
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 设置是否为文件夹
     *
     * @param isDirectory true=是文件夹
     */
    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    /**
     * 设置是否为文件
     *
     * @param isFile true=是文件
     */
    public void setFile(boolean isFile) {
        this.isFile = isFile;
    }

    /**
     * 设置修改日期
     *
     * @param lastModified 修改日期字符串
     */
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * 设置原始修改时间戳
     *
     * @param lastModifiedOriginal 修改时间戳
     */
    public void setLastModifiedOriginal(long lastModifiedOriginal) {
        this.lastModifiedOriginal = lastModifiedOriginal;
    }

    /**
     * 设置父文件夹引用
     *
     * @param prePath 父文件夹
     */
    public void setPrePath(FileInfo2 prePath) {
        this.prePath = prePath;
    }

    /**
     * 设置子文件数量（仅文件夹）
     *
     * @param subFileNum 子文件数量字符串
     */
    public void setSubFileNum(String subFileNum) {
        this.subFileNum = subFileNum;
    }
}
