/*
 * A Serializable value object for one remote FTP file or directory, meant to travel in an Intent
 * to the download service. Its fields start null, false or 0, and each one is set through its own
 * setter.
 */
package model;

import java.io.Serializable;

/**
 * FTP文件列表的一项（远程文件或目录），随Intent传给下载服务，所以可序列化
 */
public class FileItem implements Serializable {
    /**
     * The fixed version id keeps the serialized form readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private boolean directory;
    private long size;
    /**
     * Kept as display text; setDate writes it and getModifyTime returns it.
     */
    private String date;

    public FileItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getModifyTime() {
        return date;
    }

    /** 显示名称，也用作下载到本地的文件名 */
    public String getDisplayName() {
        // Returns the same value as getName.
        return name;
    }
}
