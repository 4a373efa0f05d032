/*
 * Handles taps on the "about" list of SettingsActivity and picks the action by row position alone.
 * The tapped row's ContactItem supplies the name and, through its sort key, the version text, the
 * mail address or the group text. A position outside 0 to 3 does nothing.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dorlara.filemanager.IActivity;
import com.dorlara.filemanager.SettingsActivity;
import com.dorlara.filemanager.bean.ContactItem;

import app.device.ClipboardUtil;
import app.device.SettingsUtil;

/**
 * Taps on the settings "about" list: 0 about (introduction screen), 1 version (also opens the
 * advanced settings), 2 feedback (mail to the address shown), 3 group (its text is copied).
 */
public class AboutItemClickListener implements AdapterView.OnItemClickListener {

    private SettingsActivity settingsActivity;

    public AboutItemClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast before the switch, so every row of this list has to be a ContactItem.
        ContactItem item = (ContactItem) parent.getItemAtPosition(position);
        switch (position) {
            case 0://关于
                settingsActivity.startActivity(new Intent(settingsActivity, IActivity.class));
                break;
            case 1://版本，同时打开高级设置
                // The flag is stored through SettingsUtil before the activity shows the advanced
                // section.
                SettingsUtil.setShowAdvanceSettings(settingsActivity, true);
                settingsActivity.showAdvanceSettings();
                settingsActivity.showToastShort(item.getName() + " " + item.getSortKey());
                break;
            case 2://反馈
                // The sort key becomes the mailto address; ACTION_SENDTO limits the chooser to
                // apps that handle that scheme.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getSortKey()));
                settingsActivity.startActivity(Intent.createChooser(intent, item.getName()));
                break;
            case 3://交流群
                // The toast only appears when the copy reports success.
                if (ClipboardUtil.copyToClipboard(settingsActivity, item.getSortKey())) {
                    settingsActivity.showToastShort(item.getSortKey());
                }
                break;
        }
    }
}
