/*
 * Browses a USB mass-storage device. onCreate wires up the list and a receiver for permission,
 * attach and detach broadcasts. It then opens the intent's device if access is already granted,
 * and otherwise scans every device. showDirectory refills the shared files list and records
 * currentDir, which back navigation walks up through its parents. Only one UsbDevice2 is open at a
 * time, and it is closed before another opens and on destroy. Tapping a file copies it to the
 * external cache on a background thread, then starts a viewer from the UI thread.
 */
package com.dorlara.filemanager.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlara.common.BaseActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.UsbDeleteFileDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.FileUtils;
import app.log.LogUtil;
import app.provider.FileUriHelper;
import app.ui.ToastHelper;
import usbstorage.UsbDevice2;
import usbstorage.fs.FileEntry;
import codec.IoUtils;

/**
 * U盘的文件列表：打开第一个分区的根目录，点文件夹进入，点文件打开，长按删除，返回键回到上一级。
 * 启动时传入 extra "usbDevice"（UsbDevice）；没有权限时先申请。
 */
public class UsbOTGActivity extends BaseActivity {

    private static final String TAG = "UsbOTGActivity";
    /** 申请 USB 权限的广播，与 UsbBroadcastReceiver 一致 */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private UsbBroadcastReceiver receiver;
    /**
     * Shared with the adapter and the delete dialog; it is cleared and refilled in place so they
     * keep the same reference.
     */
    private final List<FileEntry> files = new ArrayList<FileEntry>();
    private FileListAdapter adapter;
    private TextView emptyView;
    /**
     * Null before the first successful listing, and in that case back closes the activity.
     */
    private FileEntry currentDir;
    /**
     * Set before init, so a device whose init throws is still closed by the next closeDevice.
     */
    private UsbDevice2 openedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_otg);
        emptyView = (TextView) findViewById(R.id.usbEmptyTV);
        RecyclerView fileRV = (RecyclerView) findViewById(R.id.usbFileRV);
        fileRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileListAdapter(files);
        adapter.setItemClickListener(new FileListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // pos indexes files, which the adapter shows in the same order.
                FileEntry entry = files.get(pos);
                if (entry.isDirectory()) {
                    showDirectory(entry);
                } else {
                    openFile(entry);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                UsbDeleteFileDialog dialog = new UsbDeleteFileDialog(UsbOTGActivity.this);
                dialog.setFileToDelete(files, pos, adapter);
                // Any error while showing the delete dialog is only logged.
                try {
                    dialog.showWithTitle(getString(R.string.action_delete), R.drawable.ic_launcher);
                } catch (Exception e) {
                    LogUtil.exception(TAG, e);
                }
            }
        });
        fileRV.setAdapter(adapter);

        receiver = new UsbBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered in onCreate and removed in onDestroy, so permission answers and detach events
        // are heard for the activity's whole life.
        registerReceiver(receiver, filter);

        UsbDevice device = getIntent().getParcelableExtra("usbDevice");
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Opening right away needs both a device extra and an existing grant; a device that
        // getUsbMass cannot match ends in the empty view.
        if (device != null && usbManager.hasPermission(device)) {
            readDevice(getUsbMass(device));
        } else {
            readDeviceList();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        closeDevice();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back moves up one level while the listed directory has a parent; at the root, or before
        // anything is listed, the activity closes.
        if (currentDir != null && currentDir.getParent() != null) {
            showDirectory(currentDir.getParent());
        } else {
            super.onBackPressed();
        }
    }

    /** platform 的 UsbDevice 对应的大容量存储设备；找不到时为 null */
    public UsbDevice2 getUsbMass(UsbDevice device) {
        for (UsbDevice2 d : UsbDevice2.getUsbDevices(this)) {
            // Matches by UsbDevice equality, so the wrapper holding an equal platform device is
            // returned.
            if (device.equals(d.getUsbDevice())) {
                return d;
            }
        }
        return null;
    }

    /** 打开设备，列出第一个分区的根目录 */
    public void readDevice(UsbDevice2 device) {
        if (device == null) {
            showEmpty();
            return;
        }
        try {
            closeDevice();
            openedDevice = device;
            device.init();
            // Only partition 0 is read; a device with no partitions throws here, and the catch
            // shows the empty view.
            FileEntry root = device.getPartitions().get(0).getFileSystem().getRootDirectory();
            showDirectory(root);
        } catch (Exception e) {
            LogUtil.exception(TAG, e);
            showEmpty();
        }
    }

    /** 重新读取设备列表：有权限的直接打开，没有权限的申请权限（结果由 UsbBroadcastReceiver 收到） */
    public void readDeviceList() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        UsbDevice2[] devices = UsbDevice2.getUsbDevices(this);
        // With no devices, the empty view shows and the loop below does nothing.
        if (devices.length == 0) {
            showEmpty();
        }
        for (UsbDevice2 device : devices) {
            // The first device already granted is opened and the scan stops; each device before it
            // gets a permission request, which is answered through ACTION_USB_PERMISSION.
            if (usbManager.hasPermission(device.getUsbDevice())) {
                readDevice(device);
                return;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(device.getUsbDevice(), pendingIntent);
        }
    }

    /** 设备已拔出：清空列表并关闭 */
    public void deviceDetached() {
        files.clear();
        adapter.notifyDataSetChanged();
        new ToastHelper().showShort(this, getString(R.string.usb_no_device));
        finish();
    }

    private void showDirectory(FileEntry dir) {
        try {
            // Children are read before files is touched, so a read error keeps the old list and
            // the old currentDir.
            FileEntry[] children = dir.listFiles();
            files.clear();
            files.addAll(Arrays.asList(children));
            currentDir = dir;
            adapter.notifyDataSetChanged();
            // A successful listing hides the empty view even when the directory has no entries.
            emptyView.setVisibility(View.GONE);
        } catch (IOException e) {
            LogUtil.exception(TAG, e);
            new ToastHelper().showShort(this, getString(R.string.noReadPermission));
        }
    }

    private void closeDevice() {
        if (openedDevice != null) {
            try {
                openedDevice.close();
            } catch (Exception e) {
                LogUtil.exception(TAG, e);
            }
            // Cleared even when close throws, so a failed close is not retried.
            openedDevice = null;
        }
    }

    private void showEmpty() {
        files.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.VISIBLE);
    }

    /** 把文件复制到缓存目录，再交给能打开它的应用 */
    private void openFile(final FileEntry entry) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy path uses only the entry name under usb/ in the external cache, so an
                // earlier copy with that name is overwritten.
                final File copy = new File(getExternalCacheDir(), "usb/" + entry.getName());
                try {
                    copy.getParentFile().mkdirs();
                    InputStream in = entry.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(copy);
                        try {
                            IoUtils.copyLarge(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    LogUtil.exception(TAG, e);
                    // A failed copy is only logged, and no viewer starts.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = FileUriHelper.getUriForFile(UsbOTGActivity.this, copy);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A content Uri from FileUriHelper is preferred, and a null result falls
                        // back to a file Uri.
                        intent.setDataAndType(uri != null ? uri : Uri.fromFile(copy), FileUtils.getMimeType(copy));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            new ToastHelper().showShort(UsbOTGActivity.this, getString(R.string.noAppUsable));
                        }
                    }
                });
            }
        }).start();
    }
}
