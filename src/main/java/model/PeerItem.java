/*
 * One entry in the WiFi Direct device list: the device plus whether it is selected.
 */
package model;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * WiFi直连设备列表的一项
 */
public class PeerItem {
    private WifiP2pDevice device;
    /**
     * Starts false, so a new item is not selected.
     */
    private boolean selected;

    public WifiP2pDevice getDevice() {
        return device;
    }

    public void setDevice(WifiP2pDevice device) {
        this.device = device;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
