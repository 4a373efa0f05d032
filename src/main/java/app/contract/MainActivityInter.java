package app.contract;

import android.content.Context;

import com.dorlara.filemanager.bean.DiskDevice;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import java.util.List;

import usbstorage.UsbDevice2;

/**
 * Supplies the storage entries (internal, external and USB disks) shown on the main page.
 */
public interface MainActivityInter {

    List<DiskDevice> listStorages(MainPageFragment fragment);

    /**
     * Returns the disk entry of a USB device, or null if it cannot be read.
     */
    DiskDevice buildUsbItem(Context context, UsbDevice2 device);
}
