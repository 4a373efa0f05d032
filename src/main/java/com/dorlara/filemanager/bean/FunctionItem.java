/*
 * One cell of the function grid, filled by FunctionMenu.buildItems with an icon, a title that may
 * carry a count, a glyph string and a color resource.
 */
package com.dorlara.filemanager.bean;

import android.graphics.drawable.Drawable;

/**
 * 功能菜单项数据模型
 */
public class FunctionItem {
    private Drawable icon;        // 图标
    private String title;         // 标题文字
    /**
     * Holds the glyph text, or an empty string for items drawn only from their icon.
     */
    private String description;   // 字形文字
    private int color;            // 背景色（ResourceId）

    public int getColor() {
        return color;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
