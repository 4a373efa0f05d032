package com.dorlara.filemanager.bean;

/**
 * 媒体文件元数据模型（图片、视频共用），字段由 MediaCounter 从媒体库读出
 */
public class MediaFile {
    private int id;
    private int width;
    private int height;
    private String filePath;
    private long fileSize;
    private String title;
    private int rotation;
    private String mimeType;

    public void setId(int id) {
        this.id = id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return "MediaFile{id=" + id + ", title=" + title + ", filePath=" + filePath + ", fileSize=" + fileSize
                + ", width=" + width + ", height=" + height + ", rotation=" + rotation + ", mimeType=" + mimeType + "}";
    }
}
