/*
 * Pairs a File with a separate display label; the two are set independently, and neither setter
 * derives the label from the file.
 */
package com.dorlara.filemanager.bean;

import java.io.File;

/**
 * 文件项模型（封装 File 和自定义标签）
 */
public class FileItem {
    private File file;            // 文件对象
    private String label;         // 自定义显示标签

    public File getFile() {
        return file;
    }

    public String getLabel() {
        return label;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
