package com.dorlara.filemanager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlara.filemanager.MainActivity;

/**
 * Sent by the file dialogs when writing to the removable card needs its tree grant; MainActivity
 * then opens the system folder picker.
 */
public class MainActivityBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.dorlara.filemanager.action.REQUEST_STORAGE_ACCESS";
    public static final String ACTION_REQUEST_PERMISSION = ACTION;
    public static final String ACTION_REQUEST_STORAGE_ACCESS = ACTION;

    private MainActivity activity;

    public MainActivityBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            activity.requestExternalStoragePermission();
        }
    }
}
