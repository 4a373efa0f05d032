/*
 * Version pair of the user's app that round-trips through JSON: the JSONObject constructor reads
 * versionCode and versionName, and toJson writes back the same two keys.
 */
package com.dorlara.fileTransfer.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户所用软件的版本信息，登录时随用户信息发送
 */
public class Software {
    private int versionCode;
    private String versionName;

    public Software() {
    }

    public Software(JSONObject json) throws JSONException {
        versionCode = json.optInt("versionCode");
        // A missing versionName stays null rather than becoming an empty string, while a missing
        // versionCode becomes 0.
        versionName = json.optString("versionName", null);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("versionCode", versionCode);
        json.put("versionName", versionName);
        return json;
    }
}
