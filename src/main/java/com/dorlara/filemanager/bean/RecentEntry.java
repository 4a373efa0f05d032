/*
 * Groups file paths recorded close together in time, with the time of the latest addition. addPath
 * inserts at index 0, so get(0) is the newest path, and getFilePaths returns the live list.
 */
package com.dorlara.filemanager.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近访问记录条目（一时间窗口内访问同一文件夹的文件路径集合）
 */
public class RecentEntry implements Serializable {

    private List<String> filePaths = new ArrayList<>(); // 该时间窗口内连续访问的文件路径列表
    private long time; // 该记录的时间戳（最新一次访问时间）

    /**
     * 在列表头部插入新路径
     *
     * @param path 文件绝对路径
     */
    public void addPath(String path) {
        filePaths.add(0, path);
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
