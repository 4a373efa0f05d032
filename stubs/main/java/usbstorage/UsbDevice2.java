/*
 * Stand-in for the USB mass-storage driver (libaums-shaped; the library is not served): a USB
 * mass-storage device whose drive is a folder on this machine. Every device that the UsbManager
 * lists and whose device name is the path of an existing folder counts as an attached drive with
 * one partition; its file system is that folder.
 */
package usbstorage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import usbstorage.fs.UsbFileSystemInfo;
import usbstorage.partition.UsbPartition;

public class UsbDevice2 {

    private final UsbDevice usbDevice;
    private List<UsbPartition> partitions = new ArrayList<UsbPartition>();

    private UsbDevice2(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    /** The attached mass-storage devices (devices named by an existing folder). */
    public static UsbDevice2[] getUsbDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbDevice2> result = new ArrayList<UsbDevice2>();
        if (usbManager != null && usbManager.getDeviceList() != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (new File(device.getDeviceName()).isDirectory()) {
                    result.add(new UsbDevice2(device));
                }
            }
        }
        return result.toArray(new UsbDevice2[0]);
    }

    /** Opens the drive: reads its one partition. */
    public void init() throws IOException {
        File root = new File(usbDevice.getDeviceName());
        if (!root.isDirectory()) {
            throw new IOException("drive not readable: " + root);
        }
        partitions = Collections.singletonList(new UsbPartition(new UsbFileSystemInfo(root)));
    }

    /** Closes the drive: its partitions are read again by the next init. */
    public void close() {
        partitions = new ArrayList<UsbPartition>();
    }

    public List<UsbPartition> getPartitions() {
        return partitions;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }
}
