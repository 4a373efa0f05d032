/*
 * Face-to-face user identity that round-trips through JSON with the keys id, username and an
 * optional nested software object. That object is parsed and written by Software.
 */
package com.dorlara.fileTransfer.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面对面传输的用户（id、用户名和软件信息）
 */
public class User {
    /**
     * id and username are protected, so subclasses can read them without the getters.
     */
    protected String id, username;
    private Software software;

    public User() {
    }

    public User(JSONObject json) throws JSONException {
        setId(json.optString("id", null));
        setUsername(json.optString("username", null));
        // optJSONObject returns null when software is absent or is not an object, and in that case
        // software stays null.
        JSONObject softwareJson = json.optJSONObject("software");
        if (softwareJson != null) {
            software = new Software(softwareJson);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Software getSoftware() {
        return software;
    }

    public void setSoftware(Software software) {
        this.software = software;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("username", getUsername());
        json.put("software", software == null ? null : software.toJson());
        return json;
    }
}
