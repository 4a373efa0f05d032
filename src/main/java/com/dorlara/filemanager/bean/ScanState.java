/*
 * Holds a scan's progress number and a finished flag that starts false; nothing here ties progress
 * to finished or bounds its range.
 */
package com.dorlara.filemanager.bean;

/**
 * 扫描状态（记录扫描进度和完成状态）
 */
public class ScanState {
    private boolean finished = false;   // 扫描是否完成
    private int progress;               // 扫描进度

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
