/*
 * A LinearLayoutManager built from a RecyclerView's context that turns on auto-measure; it also
 * carries an int mode that only its own getter and setter touch.
 */
package com.dorlara.fileTransfer.ftp.client;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 在滚动视图中使用的线性布局管理器：自动测量，列表按全部子项的高度展开
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    private int mode;

    public FullyLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
