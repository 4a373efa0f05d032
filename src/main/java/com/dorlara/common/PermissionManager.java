/*
 * Checks and requests Android runtime permissions through one shared instance. requestPermission
 * returns true at once when every permission is held; otherwise it asks the system with request
 * code 10 and returns false. The answer reaches onRequestPermissionsResult only if the activity
 * forwards its own callback there. On a full grant that method runs the callback stored by
 * requestPermissionWithCallback. Otherwise it shows a dialog that can open the app's settings page
 * or exit the process.
 */
package com.dorlara.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorlara.filemanager.R;

import app.log.LogUtil;

public class PermissionManager {

    private static String TAG = "MyPermissionManager";

    private static PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A single slot shared by all callers: each requestPermissionWithCallback overwrites it, and
     * it stays set after it fires.
     */
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionGranted();
    }

    /**
     * The title is fixed text about storage access whatever permissions were asked for; the
     * message joins the need_permission string, the caller's text and the please_granted string.
     */
    private void showPermissionDeniedDialog(final Context context, String
            dialogMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("没有读写手机存储的权限," + "部分功能将无法正常使用");
        builder.setMessage(context.getString(R.string.need_permission)
                + dialogMessage + context.getString(R.string.please_granted));
        builder.setPositiveButton(context.getString(R.string.grant_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI picks this app's details page; FLAG_ACTIVITY_NEW_TASK
                        // lets the start work when the context is not an Activity.
                        localIntent.setData(Uri.parse("package:"+ context
                                .getPackageName()));
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        localIntent.addFlags(Intent
                                .FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        context.startActivity(localIntent);
                    }
                });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setNeutralButton(
                context.getResources().getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process, not just the dialog or activity.
                        System.exit(0);
                    }
                });
        builder.show();
    }

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public boolean checkAllGranted(Context context, String[] permissions) {
        LogUtil.debug(TAG, "checkPermissionAllGranted is called!");
        boolean isAllGranted = true;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }

        return isAllGranted;
    }

    public boolean requestPermission(Activity activity, String[] permissions) {
        LogUtil.debug(TAG, "requestPermission is called!");
        boolean isAllGranted = PermissionManager.getInstance()
                .checkAllGranted(activity, permissions);
        LogUtil.debug(TAG, "--------- ");

        if (isAllGranted) {
            return true;
        }

        // The whole array is requested, including any permissions already granted, under code 10,
        // which onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(activity,
                permissions,
                10);

        return false;
    }

    public boolean requestPermissionWithCallback(Activity activity, String[]
            permissions, PermissionCallback callback) {
        this.callback = callback;
        return requestPermission(activity, permissions);
    }

    public void onRequestPermissionsResult(Context context, int requestCode, int[] grantResults, String permissionDialogMessage) {
        // Other request codes are ignored.
        switch (requestCode) {
            case 10:
                boolean isAllGranted = true;
                // An empty grantResults counts as all granted; for example [GRANTED, DENIED] stops
                // at the second entry and leads to the dialog.
                for (int grantState : grantResults) {
                    if (grantState != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                if (isAllGranted) {//已获权限
                    // With no callback registered, a grant does nothing further.
                    if (callback != null) {
                        callback.onPermissionGranted();
                    }
                } else {//未获取权限
                    showPermissionDeniedDialog(context, permissionDialogMessage);
                }

                break;
        }
    }
}
