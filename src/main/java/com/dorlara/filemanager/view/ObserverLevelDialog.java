/*
 * Lets the user pick a directory observer level from 2 to 5, shown in a bound TextView whose text
 * has the form label, space, number, and saved through SettingsUtil. bindValueView must run before
 * the content view is built, since building it parses that text.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.device.SettingsUtil;
import app.log.LogUtil;

import com.dorlara.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ObserverLevelDialog extends BaseDialog {
    private TextView valueView;
    /**
     * Zero until the picker reports a choice; commit ignores zero.
     */
    private int selectedLevel;

    public ObserverLevelDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_settings_observer_level, null);
        PickerView levelPickView = (PickerView) contentView.findViewById(R.id.minute_pv);
        List<String> data = new ArrayList<String>();
        Log.d("jucf", "text ========" + valueView.getText().toString());
        // Takes the second space-separated token as the level, e.g. "Level 3" gives 3; text
        // without a numeric second token throws here.
        int currentValue = Integer.valueOf(valueView.getText().toString().split(" ")[1]);
        int selectedIndex = 0;
        // Choices are 2, 3, 4, 5; level 3 maps to index 1, and an unlisted level leaves index 0.
        for (int i = 0, level = 2; i < 4; i++, level++) {
            if (currentValue == level)
                selectedIndex = i;
            data.add("" + level);
        }
        levelPickView.setData(data);
        levelPickView.setSelected(selectedIndex);
        levelPickView.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedLevel = Integer.valueOf(text);
            }
        });
        setCancelable(false);
        return contentView;
    }

    public void bindValueView(TextView valueView) {
        this.valueView = valueView;
        setPositiveButton(context.getString(R.string.commit), new PositiveClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogUtil.debug("jucf", "level==" + selectedLevel);
                if (selectedLevel > 0) {
                    SettingsUtil.setObserverFileLevel(context, selectedLevel);
                    // Writes the same label-space-number form that createContentView parses, so
                    // reopening the dialog preselects the new level.
                    ObserverLevelDialog.this.valueView.setText(context.getString(R.string.settings_directory_level) + " " + selectedLevel);
                    Toast.makeText(context, context.getString(R.string.restart_app_effective), Toast.LENGTH_LONG).show();
                }
            }
        });
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }
}
