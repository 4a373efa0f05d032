/*
 * Mutable holder for the display state of one file transfer: id, file name, path and length,
 * direction, percentage done, time left, speed text and a progress/done flag. It has no logic
 * beyond getters and setters.
 */
package com.dorlara.fileTransfer.bean;

public class ChatTransferFileEntity {
    /**
     * transferFlag is meant to hold one of these two values, but setTransferFlag accepts any
     * string.
     */
    public static String TRANSFER_FLAG_PROGRESS = "transferProgress";
    public static String TRANSFER_FLAG_DONE = "transferDone";

    private int id;
    private String filename;
    private String filePath;
    private long fileLength;

    /**
     * 是否是接收文件
     */
    private boolean isReceive;
    /**
     * 传输状态
     * 1.初始状态{@link ChatTransferFileEntity#TRANSFER_FLAG_PROGRESS} 2.结束状态{@link ChatTransferFileEntity#TRANSFER_FLAG_DONE}
     */
    private String transferFlag;
    /**
     * 文件传输百分比
     */
    private int pro;
    /**
     * 传输文件剩余时间
     */
    private int leftTime;
    /**
     * 传输速率
     */
    private String speed;

    public long getFileLength() {
        return fileLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilename() {
        return filename;
    }

    public int getId() {
        return id;
    }

    public int getLeftTime() {
        return leftTime;
    }

    /**
     * pro is a percentage, but neither this getter nor setPro limits it to 0–100.
     */
    public int getPro() {
        return pro;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    /**
     * Returns true when this entity describes a file being received rather than sent.
     */
    public boolean isReceive() {
        return isReceive;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }
}
