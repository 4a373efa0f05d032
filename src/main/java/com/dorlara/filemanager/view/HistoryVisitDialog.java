/*
 * Lets the user pick a history visit count from 10 to 50 in steps of 10, seeded from and written
 * back to a bound TextView and saved through SettingsUtil. bindValueView must run before the
 * content view is built, since building it reads the view's current number.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.device.SettingsUtil;

import com.dorlara.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryVisitDialog extends BaseDialog {
    private TextView valueView;
    /**
     * Zero until the picker reports a selection; the commit handler ignores zero.
     */
    private int selectedValue;

    public HistoryVisitDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_settings_his_visit, null);
        PickerView countPickView = (PickerView) contentView.findViewById(R.id.minute_pv);
        List<String> data = new ArrayList<String>();
        int currentValue = Integer.valueOf(valueView.getText().toString());
        int selectedIndex = 0;
        // Builds 10, 20, 30, 40, 50; e.g. a current value of 30 selects index 2, and a value not
        // in the list leaves index 0.
        for (int i = 0, value = 10; i < 5; i++, value += 10) {
            if (currentValue == value)
                selectedIndex = i;
            data.add("" + value);
        }
        countPickView.setData(data);
        countPickView.setSelected(selectedIndex);
        countPickView.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedValue = Integer.valueOf(text);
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
                // If the picker never reported a selection, selectedValue is still 0 and neither
                // the setting nor the text changes.
                if (selectedValue > 0) {
                    SettingsUtil.setHisVisitCount(context, selectedValue);
                    HistoryVisitDialog.this.valueView.setText("" + selectedValue);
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
