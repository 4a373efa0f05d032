package com.dorlara.filemanager.bean;

import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import java.util.Objects;

/**
 * 磁盘设备信息模型
 * 记录磁盘的图标、名称、容量、使用百分比和 USB 设备引用
 */
public class DiskDevice {

    private transient Bitmap icon;    // 磁盘图标 (transient: not part of the JSON form)
    private String name;              // 磁盘名称
    private String size;              // 容量
    private int percent;              // 使用百分比
    private String mountPath;         // 挂载路径
    private transient UsbDevice usbDevice; // USB 设备引用 (transient: not part of the JSON form)

    public Bitmap getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getMountPath() {
        return mountPath;
    }

    public int getPercent() {
        return percent;
    }

    public String getSize() {
        return size;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This class overrides hashCode but not equals, so equality is still by identity. The hash
     * includes the Bitmap and the UsbDevice.
     */
    @Override
    public int hashCode() {
        return Objects.hash(icon, mountPath, name, size, percent, usbDevice);
    }

    public void setMountPath(String mountPath) {
        this.mountPath = mountPath;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public String toString() {
        // Prints null for icon when it has not been set. mountPath is left out of this
        // text.
        return "DiskDevice:{icon:"+String.valueOf(icon) + ",name:" + name + ",size:" + size + ",percent:" + percent + ",usbDevice:" + usbDevice + "}";
    }
}
