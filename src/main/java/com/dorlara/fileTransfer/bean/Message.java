/*
 * One chat-level message: sender, receiver, timestamp, text content, a type that the four
 * constants describe, and an optional FileInfo for transfers. toJson writes users and fileInfo as
 * nested JSON objects, and the String constructor parses that same layout back, field by field.
 */
package com.dorlara.fileTransfer.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    public static final String MESSAGE_TYPE_FILE_TRANSFER = "type_file_transfer";
    public static final String MESSAGE_TYPE_LOGIN_LOGOUT = "type_login_logout";
    public static final String MESSAGE_TYPE_CHAT_CONTENT = "type_chat";
    public static final String MESSAGE_TYPE_SYSTEM_LOCAL = "type_system_local";

    private static String TAG = "Message";
    private User sendUser;
    private User receiveUser;
    private long time;
    private String content;
    private String type;
    private FileInfo fileInfo;


    public Message() {
    }

    public String getContent() {
        return content;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public User getReceiveUser() {
        return receiveUser;
    }

    public User getSendUser() {
        return sendUser;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setReceiveUser(User receiveUser) {
        this.receiveUser = receiveUser;
    }

    public void setSendUser(User sendUser) {
        this.sendUser = sendUser;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null user or fileInfo is put as null, which removes the key, so absent parts are
        // omitted rather than written as JSON null.
        json.put("sendUser", sendUser == null ? null : sendUser.toJson());
        json.put("receiveUser", receiveUser == null ? null : receiveUser.toJson());
        // time is always written; a message that was never given a time carries 0.
        json.put("time", getTime());
        json.put("content", getContent());
        json.put("type", getType());
        json.put("fileInfo", fileInfo == null ? null : fileInfo.toJson());
        return json;
    }

    /**
     * Malformed text throws JSONException; missing keys leave fields at their defaults, for
     * example time 0 and type null.
     */
    public Message(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        if (json.has("sendUser")) {
            // Here sendUser must be a nested object, whereas FileInfo stores its sender as a
            // string, so the two layouts are not interchangeable.
            JSONObject dataJSON = json.getJSONObject("sendUser");
            setSendUser(new User(dataJSON));
        }

        if (json.has("receiveUser")) {
            JSONObject dataJSON = json.getJSONObject("receiveUser");
            setReceiveUser(new User(dataJSON));
        }

        if (json.has("time")) {
            setTime(json.getLong("time"));
        }

        if (json.has("content")) {
            setContent(json.getString("content"));
        }

        if (json.has("type")) {
            setType(json.getString("type"));
        }

        if (json.has("fileInfo")) {
            JSONObject dataJSON = json.getJSONObject("fileInfo");
            setFileInfo(new FileInfo(dataJSON));
        }
    }

}
