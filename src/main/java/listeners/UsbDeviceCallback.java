/*
 * Keeps the main page's disk list in step with USB OTG events: a detached device's entry is
 * removed by name, and a device that gets permission is added as a disk item.
 */
package listeners;

import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import adapter.MainPageListAdapter;
import app.device.UsbOtgManager;
import app.log.LogUtil;
import usbstorage.UsbDevice2;

/**
 * USB 设备回调
 */
public class UsbDeviceCallback implements UsbOtgManager.UsbListener {

    private static String TAG = "MyUsbOTGManagerCallback";
    private MainPageFragment fragment;

    public UsbDeviceCallback(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDeviceDetached(String usbName) {
        LogUtil.debug(TAG, "onRemoveDevice(" + usbName + ")");
        MainPageListAdapter mainPageAdapter = fragment.getMainPageAdapter();
        // Items are matched by the USB name string in the disk section of the adapter.
        mainPageAdapter.removeItem(usbName, MainPageItemType.ITEM_DISK);
    }

    @Override
    public void onPermissionGranted(UsbDevice2 device) {
        LogUtil.debug(TAG, "onReadDevice is called!");
        // A null device is logged and ignored, so no item is added.
        if (device == null) {
            LogUtil.error(TAG, "device is null!");
            return;
        }
        fragment.addDiskItem(device);
    }
}
