/*
 * Stand-in for the USB mass-storage driver (libaums-shaped): the file system of the folder-backed
 * drive; sizes come from the file system the folder lies on.
 */
package usbstorage.fs;

import java.io.File;

public class UsbFileSystemInfo {

    private final File root;

    public UsbFileSystemInfo(File root) {
        this.root = root;
    }

    public long getCapacity() {
        return root.getTotalSpace();
    }

    public long getFreeSpace() {
        return root.getFreeSpace();
    }

    public long getOccupiedSpace() {
        return getCapacity() - getFreeSpace();
    }

    public int getChunkSize() {
        return 4096;
    }

    public FileEntry getRootDirectory() {
        return new FileEntry(root, null);
    }

    public String getVolumeLabel() {
        return root.getName();
    }
}
