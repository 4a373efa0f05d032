/*
 * Describes a file-transfer command: a command string, a type, a list of file entries (name,
 * length, MD5, all strings) and the sending user. toJson and the JSONObject constructor are mirror
 * images, so a FileInfo survives a round trip through JSON. Message nests one of these under its
 * "fileInfo" key.
 */
package com.dorlara.fileTransfer.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo {
    private static String TAG = "FileInfo";

    /**
     * 文件命令
     */
    private String command;
    /**
     * 文件类型
     */
    private String type;
    /**
     * 文件列表
     */
    private ArrayList<File> files;
    /**
     * 发送者
     */
    private User sendUser;

    public FileInfo() {
    }

    public String getCommand() {
        return command;
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public User getSendUser() {
        return sendUser;
    }

    public String getType() {
        return type;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public void setSendUser(User sendUser) {
        this.sendUser = sendUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("command", getCommand());
        json.put("type", getType());
        // With files null, put(null) removes the key, so the output has no "files" entry and
        // parsing it back leaves files null rather than empty.
        if (files != null) {
            JSONArray jsonArray = new JSONArray();
            for (File file : files) {
                jsonArray.put(file.toJson());
            }
            json.put("files", jsonArray);
        } else {
            json.put("files", null);
        }
        if (sendUser != null) {
            // The sender is stored as a JSON string, not a nested object; the constructor parses
            // that string again, so the two must change together.
            json.put("sendUser", sendUser.toJson().toString());
        }

        return json;
    }

    public FileInfo(JSONObject json) throws JSONException {
        if (json.has("command")) {
            setCommand(json.getString("command"));
        }
        if (json.has("type")) {
            setType(json.getString("type"));
        }
        if (json.has("files")) {
            JSONArray jsonArray = json.getJSONArray("files");

            ArrayList<File> files = new ArrayList<File>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every array element must be a JSON object; any other element makes the cast
                // throw ClassCastException.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                files.add(new File(jsonObject));
            }
            setFiles(files);
        }
        if (json.has("sendUser")) {
            String sendUser = json.getString("sendUser");
            setSendUser(new User(new JSONObject(sendUser)));
        }

    }

    /**
     * One file entry; fileLength is kept as text, so callers must parse it before doing
     * arithmetic.
     */
    public static class File {
        private String fileName;
        private String fileLength;
        private String md5;

        public File() {
        }

        public String getFileLength() {
            return fileLength;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMd5() {
            return md5;
        }

        public void setFileLength(String fileLength) {
            this.fileLength = fileLength;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("fileName", getFileName());
            json.put("fileLength", getFileLength());
            json.put("md5", getMd5());
            return json;
        }

        /**
         * Missing keys leave the matching field null.
         */
        public File(JSONObject json) throws JSONException {
            if (json.has("fileName")) {
                setFileName(json.getString("fileName"));
            }
            if (json.has("fileLength")) {
                setFileLength(json.getString("fileLength"));
            }
            if (json.has("md5")) {
                setMd5(json.getString("md5"));
            }

        }
    }
}
