package com.dorlara.filemanager.bean;

/**
 * 视图状态（用于文件列表加载）
 * 记录列表位置和滚动标志
 */
public class ViewState {
    /**
     * Passed to EmptyChecker.getPathList2 by FileLoadTask together with the scrolled flag.
     */
    private int position;       // 列表位置
    private boolean scrolled;   // 滚动标志

    public int getPosition() {
        return position;
    }

    public boolean isScrolled() {
        return scrolled;
    }

    public void setScrolled(boolean scrolled) {
        this.scrolled = scrolled;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
