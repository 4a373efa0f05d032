/*
 * Builds the storage entries shown on the main page. There is one DiskDevice per storage path from
 * ArchiveFormats.getStoragePaths, plus one for each USB device that UsbOtgManager reports with
 * permission granted. For a USB device, the partition's file system is read for capacity and free
 * space, and the device is closed afterwards. describePath labels each entry as internal or
 * external storage by comparing it with the external storage directory.
 */
package app.fileaction;

import android.content.Context;
import android.os.Environment;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.DiskDevice;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import java.util.ArrayList;
import java.util.List;

import app.contract.MainActivityInter;
import app.device.ArchiveFormats;
import app.device.BitmapUtils;
import app.device.FileUtils;
import app.device.UsbOtgManager;
import app.log.LogUtil;

import usbstorage.UsbDevice2;

import usbstorage.fs.FileEntry;
import usbstorage.fs.UsbFileSystemInfo;

import usbstorage.partition.UsbPartition;

public class StorageListProvider implements MainActivityInter {
    private static String TAG = "MainActivityImpl";

    /**
     * 列出内部存储、外部存储以及已授权的 USB 设备
     */
    @Override
    public List<DiskDevice> listStorages(MainPageFragment fragment) {
        final MainActivity activity =  (MainActivity)fragment.getActivity();
        final List<DiskDevice> items =  new ArrayList<>();

        // Each storage path becomes one entry with the same icon, a label, an "used/total" size
        // text and a used percentage from FileUtils.
        final List<String> sdcards = ArchiveFormats.getStoragePaths(activity);
        for (int i = 0; i < sdcards.size(); i++) {
            final String sdcard = sdcards.get(i);
            final DiskDevice item = new DiskDevice();
            item.setIcon(BitmapUtils.toBitmap(activity
                    .getDrawable(R.drawable.fragment_title_sdcard_pressed)));
            item.setMountPath(sdcard);
            item.setName(describePath(activity, sdcard));
            item.setSize(FileUtils.getUsedSpaceText(sdcard) + "/"
                    + FileUtils.getTotalSpaceText(sdcard));
            item.setPercent(FileUtils.getUsedPercent(sdcard));
            items.add(item);
        }

        final UsbOtgManager usbManager = fragment.getUsbOTGManager();

        // USB entries are added to the same list inside this callback. Whether they are present
        // when the list is returned depends on when readDevices calls onPermissionGranted.
        usbManager.readDevices(new UsbOtgManager.UsbListener() {

            @Override
            public void onPermissionGranted(UsbDevice2 device) {
                final DiskDevice usbItem = buildUsbItem(activity, device);
                // A device that fails to read yields null and is left out of the list.
                if (usbItem != null) {
                    items.add(usbItem);
                }
            }

            @Override
            public void onDeviceDetached(String mountPoint) {

            }


        });

        return items;
    }

    @Override
    public DiskDevice buildUsbItem(Context context, UsbDevice2 device) {
        if (device == null) {
            LogUtil.error(TAG, "device is null");
            return null;
        }

        try {
            device.init();
            // Only the first partition is read, so a device with no partitions throws here and the
            // method returns null.
            final UsbPartition partition = device.getPartitions().get(0);

            final UsbFileSystemInfo mf = partition.getFileSystem();

            LogUtil.debug(TAG, "Capacity: "
                    + FileUtils.formatFileSize(mf.getCapacity()));
            LogUtil.debug(TAG, "Occupied Space: "
                    + FileUtils.formatFileSize(mf.getOccupiedSpace()));
            LogUtil.debug(TAG, "Free Space: "
                    + FileUtils.formatFileSize(mf.getFreeSpace()));
            LogUtil.debug(TAG, "Chunk size: "
                    + FileUtils.formatFileSize(mf.getChunkSize()));
            final FileEntry root = mf.getRootDirectory();
            final String volumeLabel = mf.getVolumeLabel();
            LogUtil.debug(TAG, "正在读取U盘 :"
                    + volumeLabel + ",root.getName()=" + root.getName());

            LogUtil.debug(TAG, "DeviceName=="
                    + device.getUsbDevice().getDeviceName());
            LogUtil.debug(TAG, "ManufacturerName=="
                    + device.getUsbDevice()
                    .getManufacturerName());

            final DiskDevice item = new DiskDevice();
            // 已用空间百分比
            item.setPercent(100 - (int) ((float) (mf.getFreeSpace() * 100) / mf
                    .getCapacity()));
            // The USB device name stands in as the mount path. It is also passed to describePath,
            // which labels it as external storage unless it equals the external storage directory.
            item.setMountPath(device.getUsbDevice().getDeviceName());
            item.setName(describePath(context, device.getUsbDevice().getDeviceName()));
            item.setSize(FileUtils.formatFileSize(mf.getOccupiedSpace())
                    + "/" + FileUtils.formatFileSize(mf.getCapacity()));
            item.setIcon(BitmapUtils.toBitmap(context
                    .getDrawable(R.drawable.fragment_title_sdcard_pressed)));
            item.setUsbDevice(device.getUsbDevice());
            return item;
        } catch (Exception e) {
            LogUtil.error(TAG, "读取失败，异常："
                    + e.getMessage());
            LogUtil.exception(TAG, e);
        } finally {
            device.close();
        }

        return null;
    }

    /**
     * Produces "label:[path]". For example, if the external storage directory is "/sdcard", the
     * path "/sdcard" gets the internalStorage label followed by ":[/sdcard]", and any other path
     * gets the externalStorage label.
     */
    private String describePath(Context context, String path) {
        final String internalStoragePath = Environment
                .getExternalStorageDirectory().getAbsolutePath();
        String label;
        if (path.equals(internalStoragePath)) {
            label = context.getString(R.string.internalStorage);
        } else {
            label = context.getString(R.string.externalStorage);
        }
        label = label + ":[" + path + "]";
        return label;

    }
}
