/*
 * Keeps the recent-access history as a list of RecentEntry groups, newest at index 0. recordPath
 * either folds a path into the newest group or starts a new group, dropping an older group that
 * already held the path.
 */
package com.dorlara.filemanager.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近文件列表，按更新时间倒序存储（最新访问的在前）
 * 引入时间窗口：1 秒内访问同一文件夹 → 合并记录（追加路径到同一 entry）；
 * 否则 → 创建新 entry（新增一次记录）
 */
public class RecentFiles implements Serializable {

    private ArrayList<RecentEntry> items = new ArrayList<>(); // 最近访问记录列表（按时间倒序）
    private Map<String, Integer> itemKeys = new HashMap<>(); // 路径到索引的映射（当前未使用）

    /**
     * 记录一次文件访问路径（含合并逻辑）
     * 1 秒内同一文件夹 → 追加到现有 entry；超过 1 秒或不同文件夹 → 新建 entry
     *
     * @param path 文件绝对路径
     */
    public void recordPath(String path) {
        long time = System.currentTimeMillis();
        boolean isNewEntry = true; // 是否需要新建 entry

        // 检查最新一条记录，判断是否可以合并
        if (items.size() > 0) {
            RecentEntry lastEntry = items.get(0);
            // 时间差不超过 1 秒 且 同一文件夹 → 合并
            if (time - lastEntry.getTime() <= 1000) {
                // Compares with get(0) of the newest entry, which is its most recent path.
                // Example: /a/x.txt is recorded at 1000 ms, then /a/y.txt at 1800 ms; 800 is
                // within 1000 and both parents are /a, so y joins that entry and its time becomes
                // 1800, whereas a call at 2900 ms would start a new entry.
                if (isSameFolder(path, lastEntry.getFilePaths().get(0))) {
                    lastEntry.addPath(path);
                    lastEntry.setTime(time);
                    items.set(0, lastEntry);
                    isNewEntry = false;
                }
            }
        }

        if (isNewEntry) {
            RecentEntry entry = new RecentEntry();
            entry.addPath(path);
            entry.setTime(time);
            // 移除重复路径记录
            int index = indexOfPath(path, items);
            if (index >= 0) {
                items.remove(index);
            }
            items.add(0, entry); // 插入到最前面（最新访问）
        }
    }

    /**
     * 获取最近文件列表
     */
    public ArrayList<RecentEntry> getEntries() {
        return items;
    }

    /**
     * 查找指定路径在列表中的索引
     *
     * @param path  目标路径
     * @param items 列表
     * @return 索引（-1 表示未找到）
     */
    public int indexOfPath(String path, ArrayList<RecentEntry> items) {
        for (int i = 0; i < items.size(); i++) {
            RecentEntry entry = items.get(i);
            List<String> paths = entry.getFilePaths();
            if (paths.contains(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 判断两个路径是否属于同一文件夹
     */
    public boolean isSameFolder(String path1, String path2) {
        File file1 = new File(path1);
        File file2 = new File(path2);
        String parent1 = file1.getParent();
        String parent2 = file2.getParent();
        return parent1.equals(parent2);
    }

    /**
     * 移除指定索引的 entry
     */
    public void removeEntry(int index) {
        items.remove(index);
    }
}
