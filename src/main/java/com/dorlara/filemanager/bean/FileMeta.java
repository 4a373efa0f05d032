/*
 * Plain holder for one file's name, path, size text, timestamp, type and selection flag, with no
 * logic beyond getters and setters.
 */
package com.dorlara.filemanager.bean;

/**
 * 文件元数据模型（文件名、大小、路径等基本信息）
 */
public class FileMeta {
    private String name;          // 文件名
    private String path;          // 文件路径
    /**
     * Kept as a raw long, while the size is kept as a String.
     */
    private long timestamp;       // 时间戳
    private int type;             // 文件类型
    private String size;          // 文件大小
    /**
     * Starts false because it has no initializer; setSelected is the only way to change it.
     */
    private boolean selected ;    // 是否被选中

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSize() {
        return size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
