/*
 * Handles taps on the settings "custom" list and chooses the action by row position. Row 0 opens
 * FileObserverActivity for a result. Rows 1 and 2 open dialogs through the private show helper.
 * Row 3 flips the fixed receive folder setting, and row 4 opens a folder picker whose callback
 * saves the choice and updates the row. A position outside 0 to 4 does nothing.
 */
package listeners;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.FileObserverActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.SettingsActivity;
import com.dorlara.filemanager.bean.ContactItem;
import com.dorlara.filemanager.view.FileSelectDialog;
import com.dorlara.filemanager.view.GesturePasswordDialog;
import com.dorlara.filemanager.view.ObserverLevelDialog;

import java.io.UnsupportedEncodingException;

import app.device.SettingsUtil;
import app.ui.TitledActivityDialog;

/**
 * Taps on the settings "custom" list: 0 watched folders, 1 watch depth, 2 gesture password,
 * 3 use a fixed receive folder (shows or hides row 4), 4 choose that receive folder.
 */
public class SettingsOptionsClickListener implements AdapterView.OnItemClickListener {

    private SettingsActivity settingsActivity;

    public SettingsOptionsClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0://监听路径
                // SettingsActivity gets the result back under REQUEST_CODE_FILE_OBSERVER.
                settingsActivity.startActivityForResult(new Intent(settingsActivity, FileObserverActivity.class),
                        SettingsActivity.REQUEST_CODE_FILE_OBSERVER);
                break;
            case 1://监听目录层级
                ObserverLevelDialog levelDialog = new ObserverLevelDialog(settingsActivity);
                // The row's contentTV is bound to the dialog so the dialog can show the level it
                // sets.
                levelDialog.bindValueView((TextView) view.findViewById(R.id.contentTV));
                show(levelDialog, R.string.set_file_observer_level);
                break;
            case 2://手势密码
                GesturePasswordDialog pwdDialog = new GesturePasswordDialog(settingsActivity);
                pwdDialog.setup(true, new GesturePasswordDialog.GesturePasswordCallback() {
                    @Override
                    public void onPasswordEntered(String password) {
                        try {
                            // If setYysPassword throws an encoding exception, the exception is
                            // only printed.
                            SettingsUtil.setYysPassword(settingsActivity, password);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                show(pwdDialog, R.string.settings_set_pwd);
                break;
            case 3://使用固定接收路径
                // The current state comes from the radio image's selected flag, and the tap stores
                // the opposite value.
                ImageView radio = (ImageView) view.findViewById(R.id.radioBtnIV);
                if (radio.isSelected()) {
                    SettingsUtil.setUseExistedRecFilePath(settingsActivity, false);
                    // Row 4, where the folder is chosen, is hidden while the fixed folder is off
                    // and shown again when it is turned on.
                    settingsActivity.hideSelectedRecFilePathItem();
                } else {
                    SettingsUtil.setUseExistedRecFilePath(settingsActivity, true);
                    settingsActivity.showSelectedRecFilePathItem();
                }
                break;
            case 4://选择接收路径
                // Declared final so the callback below can update this row after the dialog
                // closes.
                final ContactItem item = (ContactItem) parent.getItemAtPosition(position);
                final TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
                // The picker opens at the external storage root path.
                FileSelectDialog dialog = new TitledActivityDialog(settingsActivity, Environment.getExternalStorageDirectory().getPath());
                dialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
                    @Override
                    public void onSelected(String filePath) {
                        // The path is saved, then written to the item's sort key and the row text
                        // so the data and the view show the same folder.
                        SettingsUtil.setRecFilePath(settingsActivity, filePath);
                        item.setSortKey(filePath);
                        contentTV.setText(filePath);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show3();
                break;
        }
    }

    /**
     * Opens a dialog titled with the given string resource and the launcher icon. Any exception is
     * printed, so a failing dialog does not end the tap handler.
     */
    private void show(com.dorlara.filemanager.view.BaseDialog dialog, int titleId) {
        try {
            dialog.showWithTitle(settingsActivity.getString(titleId), R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
