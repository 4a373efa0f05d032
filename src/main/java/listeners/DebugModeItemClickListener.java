/*
 * Handles taps on the debug mode row. Each tap flips the stored debug setting, then writes the new
 * state into the row's ContactItem and into the row's radio image and text.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ContactItem;

import app.device.SettingsUtil;

/**
 * Debug mode row of the advanced settings: each tap flips the setting, the radio image and the
 * on/off text.
 */
public class DebugModeItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The new state is the opposite of the stored setting, not of what the row shows, so the
        // two come back into step after any mismatch.
        boolean debug = !SettingsUtil.isDebug(view.getContext());
        SettingsUtil.setDebug(view.getContext(), debug);
        String text = view.getContext().getString(debug ? R.string.settings_debug_model_on : R.string.settings_debug_model_off);
        ContactItem item = (ContactItem) parent.getItemAtPosition(position);
        // The item's expanded flag and sort key are updated too, so the data behind the row
        // matches the views set below.
        item.setExpanded(debug);
        item.setSortKey(text);
        ((ImageView) view.findViewById(R.id.radioBtnIV)).setSelected(debug);
        ((TextView) view.findViewById(R.id.contentTV)).setText(text);
    }
}
