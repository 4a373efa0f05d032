/*
 * Listens for USB broadcasts on behalf of the UsbOTGActivity passed in at construction and
 * forwards each event to it. A granted permission reply leads to getUsbMass and then readDevice
 * for that device, an attach triggers readDeviceList, and a detach calls deviceDetached. Any other
 * action falls through the switch with no effect.
 */
package com.dorlara.filemanager.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.log.LogUtil;
import usbstorage.UsbDevice2;

public class UsbBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "UsbBroadcastReceiver";
    /**
     * Held for the receiver's lifetime; every handled branch calls back into it.
     */
    private UsbOTGActivity activity;

    public UsbBroadcastReceiver(UsbOTGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device;
        switch (action) {
            // Custom action of the permission request made when asking for USB access.
            case UsbOTGActivity.ACTION_USB_PERMISSION:
                LogUtil.debug(TAG, "接收到自定义广播");
                device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // The extra defaults to false, so a reply that lacks it counts as a refusal and is
                // only logged.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if(device!=null) {
                        UsbDevice2 massDevice = activity.getUsbMass(device);
                        activity.readDevice(massDevice);
                    }else{
                        LogUtil.debug(TAG, "未获取到设备信息");
                    }
                } else {
                    LogUtil.debug(TAG, "用户未授权，读取失败");
                }
                break;
            //更新列表
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    LogUtil.debug(TAG, "接收到存储设备插入广播，尝试读取");
                    // The whole list is re-read instead of using the single device from the
                    // intent, which is checked only for non-null.
                    activity.readDeviceList();
                }
                break;
            //更新列表
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    LogUtil.debug(TAG, "接收到存储设备拔出广播");
                    // As with attach, a detach broadcast without a device extra is ignored.
                    activity.deviceDetached();
                }
                break;
        }
    }
}
