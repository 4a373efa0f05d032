/*
 * Keeps a list of Wi-Fi Direct devices marked as connected and persists it as JSON in a file under
 * the external cache directory. getInstance loads that file, or returns an empty list after making
 * its directory. saveConnedDevice adds a new device and rewrites the whole file, and clear deletes
 * the file. Each getInstance call returns a fresh object, so changes to one instance reach others
 * only after saving and reloading.
 */
package com.dorlara.fileTransfer.bean;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.LogUtil;

import app.device.FileUtils;
import app.device.JsonUtil;

public class WifiDirectConnedInfo {
    private static String TAG = "WifiDirectConnedInfo";


    private List<WifiP2pDevice> deviceList;

    /**
     * Appended to the external cache directory path to give the cache file location.
     */
    private static String cache = "/wifiDirectConned/conned.dat";

    public static void clear(Context context) {
        String dirPath = context.getExternalCacheDir() + cache;
        File file = new File(dirPath);
        if (file.exists()) {
            boolean deleted = file.delete();
            LogUtil.debug(TAG, "清空wifi直连 已连接的缓存信息，操作" + (deleted ? "成功" : "失败"));
        } else {
            LogUtil.debug(TAG, "已连接的缓存信息不存在");
        }
    }

    public static WifiDirectConnedInfo getInstance(Context context) {
        String dirPath = context.getExternalCacheDir() + cache;
        File file = new File(dirPath);
        if (file.exists()) {
            return JsonUtil.getInstance().fromJsonFile(file, WifiDirectConnedInfo.class);
        } else {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                // Creating the directory here lets a later saveConnedDevice write the file without
                // having to create it.
                dir.mkdirs();
            }
            return new WifiDirectConnedInfo();
        }
    }


    public WifiDirectConnedInfo() {
        this.deviceList = new ArrayList<>();
    }

    public List<WifiP2pDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * Devices are compared only by deviceAddress, with a linear scan of the list.
     */
    public boolean hasContain(String deviceAddress) {
        List<String> deviceAddressList = new ArrayList<>();
        for (WifiP2pDevice item : this.deviceList) {
            deviceAddressList.add(item.deviceAddress);
        }
        if (deviceAddressList.contains(deviceAddress)) {
            return true;
        } else {
            return false;
        }
    }

    public void saveConnedDevice(Context context, WifiP2pDevice device) {
        // A device whose address is already listed changes nothing, and the file is not rewritten.
        if (!hasContain(device.deviceAddress)) {
            // This sets the status on the caller's device object itself before storing it.
            device.status = WifiP2pDevice.CONNECTED;
            deviceList.add(device);
            String infoJson = JsonUtil.getInstance().toJson(this);
            LogUtil.debug(TAG, "infoJson=" + infoJson);
            FileUtils.writeFile(context.getExternalCacheDir() + cache, infoJson);
        }
    }

    /**
     * Replacing the list does not touch the file; only saveConnedDevice writes it.
     */
    public void setDeviceList(List<WifiP2pDevice> deviceList) {
        this.deviceList = deviceList;
    }
}
