/*
 * On a long press in the app grid, reads the row map from AppInfoAdapter and shows a dialog with
 * the app's package name, version and times. The positive button passes the APK path and label to
 * AppInfosFragment.saveAPK2Local, and the neutral button opens the system's app details screen.
 * Both button handlers capture the activity, the PackageInfo and the label as final locals.
 */
package listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.AppInfosFragment;

import java.util.Date;
import java.util.Map;

import adapter.AppInfoAdapter;
import app.device.DateFormatter;

/**
 * A long press shows the app's details (package name, version, install and update times) with two
 * buttons: back up its APK to a folder, and open the system settings page of the app.
 */
public class AppInfoLongClickListener implements AdapterView.OnItemLongClickListener {

    private AppInfosFragment fragment;

    public AppInfoLongClickListener(AppInfosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Activity activity = fragment.getActivity();
        AppInfoAdapter adapter = (AppInfoAdapter) parent.getAdapter();
        // Each row is a map whose keys come from adapter.getKeys(): index 1 holds the PackageInfo
        // and index 2 the label.
        Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
        final PackageInfo p = (PackageInfo) map.get(adapter.getKeys()[1]);
        // toString throws NullPointerException if a row has no label value.
        final String label = map.get(adapter.getKeys()[2]).toString();
        // Each line is a string resource label followed by its value, and both timestamps are
        // turned into Date objects for DateFormatter.
        String msg = activity.getString(R.string.packageName) + p.packageName + "\n"
                + activity.getString(R.string.versionName) + p.versionName + "\n"
                + activity.getString(R.string.versionCode) + p.versionCode + "\n"
                + activity.getString(R.string.firInstallTime) + DateFormatter.formatDateTime(new Date(p.firstInstallTime)) + "\n"
                + activity.getString(R.string.lastUpdateTime) + DateFormatter.formatDateTime(new Date(p.lastUpdateTime));
        new AlertDialog.Builder(activity)
                .setTitle(label + " " + activity.getString(R.string.app_detail))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.get_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sourceDir is the path of the installed APK file; the label is passed
                        // along with it.
                        fragment.saveAPK2Local(p.applicationInfo.sourceDir, label);
                    }
                })
                .setNeutralButton(activity.getString(R.string.start_system_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package: URI with the package name opens the settings page of that
                        // app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + p.packageName));
                        activity.startActivity(intent);
                    }
                })
                .show();
        // Returning true consumes the long press, so no item click fires after it.
        return true;
    }
}
