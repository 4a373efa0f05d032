/*
 * Carries an FTP service's status flag, host IP and port, all as strings, and converts them to and
 * from a JSON object under the keys statusFlag, hostIp and port.
 */
package com.dorlara.fileTransfer.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class FTPServiceMsg {
    private static String TAG = "";
    protected String statusFlag;
    protected String hostIp;
    protected String port;

    public FTPServiceMsg() {
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getPort() {
        return port;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    /**
     * org.json's put with a null value removes the key, so unset fields are left out of the
     * output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("statusFlag", getStatusFlag());
        json.put("hostIp", getHostIp());
        json.put("port", getPort());
        return json;
    }

    /**
     * Keys missing from the input leave the matching field null; a present key whose value is not
     * a string throws JSONException.
     */
    public FTPServiceMsg(JSONObject json) throws JSONException {
        if (json.has("statusFlag")) {
            setStatusFlag(json.getString("statusFlag"));
        }
        if (json.has("hostIp")) {
            setHostIp(json.getString("hostIp"));
        }
        if (json.has("port")) {
            setPort(json.getString("port"));
        }
    }
}
