/*
 * Finds USB storage devices through UsbDevice2 and tells a UsbListener once the app may read each
 * one. Devices that already have permission are reported at once; for the others, a permission
 * request is sent, and the answer comes back as a broadcast with the custom action. One
 * BroadcastReceiver handles that answer, USB attach and detach, and media mount events.
 * registerReceivers must run before those broadcasts can reach the listener set with setListener.
 */
package app.device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import app.log.LogUtil;
import app.ui.ToastHelper;

import usbstorage.UsbDevice2;

public class UsbOtgManager {

    private Context context;
    private static String tag = "UsbOTGManager";
    private UsbListener listener;
    private boolean registered;

    public UsbOtgManager(Activity activity) {
        this.context = activity;
    }

    /**
     * Matches the wrapper by equals on its underlying UsbDevice. Returns null when no listed
     * device matches, for example when it was unplugged before the permission answer arrived.
     */
    public UsbDevice2 findDevice(UsbDevice device) {
        UsbDevice2[] devices = UsbDevice2.getUsbDevices(context);
        for (UsbDevice2 d : devices) {
            if (device.equals(d.getUsbDevice())) {
                return d;
            }
        }
        return null;
    }

    /**
     * The listener passed here gets only devices that already have permission. Devices granted
     * later are reported through the listener field from the receiver, not through this parameter.
     */
    public void readDevices(UsbListener listener) {
        LogUtil.debug(tag, "开始读取OTG设备列表...");
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice2[] devices = UsbDevice2.getUsbDevices(context);

        for (UsbDevice2 device : devices) {

            boolean hasPermission = usbManager.hasPermission(device.getUsbDevice());
            if (hasPermission) {
                LogUtil.debug(tag, "检测到有权限，直接读取");
                if (listener != null) {
                    listener.onPermissionGranted(device);
                }
            } else {
                LogUtil.debug(tag, "检测到设备，但是没有权限，进行申请");
                Intent intent = new Intent("com.example.filemanager.USB_PERMISSION");
                // Every request uses request code 0, so all devices share one PendingIntent. The
                // system adds EXTRA_DEVICE to the reply, and the receiver reads it to tell the
                // devices apart.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                usbManager.requestPermission(device.getUsbDevice(), pendingIntent);
            }
        }

        if (devices.length == 0) {
            LogUtil.debug(tag, "未检测到有任何存储设备插入");
        }

    }

    //注册广播接收器
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The same receiver is registered under three filters; the single unregisterReceiver call
        // removes all of them.
        context.registerReceiver(receiver, intentFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI as data; without this scheme, the filter would not
        // match them.
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);

        IntentFilter filter2 = new IntentFilter("com.example.filemanager.USB_PERMISSION");
        context.registerReceiver(receiver, filter2);
        registered = true;
    }

    public void setListener(UsbListener listener) {
        this.listener = listener;
    }

    //解除注册的广播接收器
    public void unregisterReceivers() {
        if (registered) {
            context.unregisterReceiver(receiver);
            // Clearing the flag makes a second call do nothing; registerReceivers after this
            // registers the same receiver again.
            registered = false;
        }

    }

    //存储设备广播接收器
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    UsbDevice device_add = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device_add != null) {
                        LogUtil.debug(tag, "接收到存储设备插入广播，尝试读取");
                        // Re-reads every device, so devices that already had permission are
                        // reported to the listener again on each attach.
                        readDevices(listener);
                    }
                    break;
                case "com.example.filemanager.USB_PERMISSION":
                    LogUtil.debug(tag, "接收到自定义广播");
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    LogUtil.debug(tag, "usbDevice.getDeviceName()=" + usbDevice.getDeviceName());
                    boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (permission) {
                        LogUtil.debug(tag, "用户已授权，可以进行读取操作");
                        if (listener != null) {

                            // findDevice may return null here, and the listener gets that null as
                            // it is.
                            listener.onPermissionGranted(findDevice(usbDevice));
                        }
                    } else {
                        LogUtil.debug(tag, "用户未授权，读取失败");
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    UsbDevice device_remove = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device_remove != null) {
                        LogUtil.debug(tag, "接收到存储设备拔出广播");
                        LogUtil.debug(tag, "device_remove.getDeviceName()" + device_remove.getDeviceName());
                        if (listener != null) {
                            // Only the device name is passed, because the UsbDevice2 wrapper
                            // cannot be looked up for a device that is gone.
                            listener.onDeviceDetached(device_remove.getDeviceName());
                        }
                    }
                    break;
            }

            //此处包含通过OTG和SD卡挂载时候的广播
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) { //SD卡挂载
                String mountPath = intent.getData().getPath();//获得SD卡的挂载路径
                LogUtil.debug(tag, "mountPath = " + mountPath);
                if (!TextUtils.isEmpty(mountPath)) {
                }
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                // ACTION_MEDIA_REMOVED is registered but matches no branch here or in the switch,
                // so it only reaches the receiver.
                new ToastHelper().showShort(context, "No services information detected !");
                LogUtil.debug(tag, "No services information detected !");
            }
        }
    };

    /**
     * Usb添加监听回调
     */
    public interface UsbListener {
        /**
         * Gets the UsbDevice2 wrapper, which can be null when it comes from the permission answer.
         */
        void onPermissionGranted(UsbDevice2 device);

        /**
         * Gets the name from UsbDevice.getDeviceName() of the removed device.
         */
        void onDeviceDetached(String deviceName);
    }
}
