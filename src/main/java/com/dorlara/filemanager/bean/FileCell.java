package com.dorlara.filemanager.bean;

import java.util.Objects;

/**
 * 文件单元格模型
 * 封装单个文件的展示信息，包括标题、副标题和提示文字。
 */
public class FileCell {

    private String title;       // 标题
    private String subtitle;    // 副标题
    private String hint;        // 提示文字
    private FileInfo2 file;     // 文件信息对象
    private boolean visible = true; // 是否可见

    /**
     * 获取文件单元格显示标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取文件对象
     *
     * @return 文件信息
     */
    public FileInfo2 getFile() {
        return file;
    }

    /**
     * 获取副标题
     *
     * @return 副标题字符串
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 获取提示文字
     *
     * @return 提示文字字符串
     */
    public String getHint() {
        return hint;
    }

    /**
     * 设置标题
     *
     * @param title 标题文本
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置文件信息对象
     *
     * @param file 文件信息
     */
    public void setFile(FileInfo2 file) {
        this.file = file;
    }

    /**
     * 设置副标题
     *
     * @param subtitle 副标题文本
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * 设置提示文字
     *
     * @param hint 提示文字
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * 计算 hash 值
     *
     * @return hash 值
     */
    @Override
    public int hashCode() {
        // hashCode is overridden without equals, so hash-based collections still compare cells by
        // identity. visible has no getter.
        return Objects.hash(file, title, subtitle, visible, hint);
    }

    /**
     * 设置是否可见
     *
     * @param visible true=显示，false=隐藏
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
