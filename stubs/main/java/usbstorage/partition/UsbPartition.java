/*
 * Stand-in for the USB mass-storage driver (libaums-shaped): a partition of the folder-backed
 * drive of usbstorage.UsbDevice2.
 */
package usbstorage.partition;

import usbstorage.fs.UsbFileSystemInfo;

public class UsbPartition {

    private final UsbFileSystemInfo fileSystem;

    public UsbPartition(UsbFileSystemInfo fileSystem) {
        this.fileSystem = fileSystem;
    }

    public UsbFileSystemInfo getFileSystem() {
        return fileSystem;
    }
}
