/*
 * One shortcut button: a label, the click listener to run, and a checked flag that starts false.
 * Nothing links the flag to the listener; callers set both.
 */
package com.dorlara.filemanager.bean;

import android.view.View;

/**
 * 快捷方式项数据模型
 */
public class ShortcutEntry {
    /**
     * Stored as given and stays null if never set.
     */
    private View.OnClickListener listener; // 点击事件
    private String label;                  // 按钮文字
    private boolean checked = false;       // 是否处于选中状态

    public View.OnClickListener getListener() {
        return listener;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
