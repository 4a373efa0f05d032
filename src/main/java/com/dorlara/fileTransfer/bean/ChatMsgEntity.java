/*
 * Mutable bean for one chat list row, with nothing beyond getters and setters. A new instance is a
 * received text row (type 0), with its avatar and date shown until a caller changes those flags.
 */
package com.dorlara.fileTransfer.bean;

/**
 * 聊天列表中的一条信息：文字信息（type=0）或文件传输进度（type=1）
 */
public class ChatMsgEntity {
    private String name;
    private String date;
    private String text;
    /** true: 收到的信息（含系统信息）; false: 自己发送的信息 */
    private boolean msgType = true;
    /** 0: 文字; 1: 文件传输进度 */
    private int type;
    /**
     * Both display flags start true, so a row shows its avatar and date unless a setter turns them
     * off.
     */
    private boolean showHeaderPic = true;
    private boolean showDate = true;
    /**
     * Null until setChatTransferFileEntity is called; nothing here ties it to the type value.
     */
    private ChatTransferFileEntity chatTransferFileEntity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The getter is named getMsgType rather than isMsgType.
     */
    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowHeaderPic() {
        return showHeaderPic;
    }

    public void setShowHeaderPic(boolean showHeaderPic) {
        this.showHeaderPic = showHeaderPic;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public ChatTransferFileEntity getChatTransferFileEntity() {
        return chatTransferFileEntity;
    }

    public void setChatTransferFileEntity(ChatTransferFileEntity chatTransferFileEntity) {
        this.chatTransferFileEntity = chatTransferFileEntity;
    }
}
