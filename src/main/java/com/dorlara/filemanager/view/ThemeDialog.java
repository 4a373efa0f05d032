/*
 * Shows a grid of sixteen theme colours, marks the one currently stored, and on a tap saves the
 * new theme index, closes the dialog and recreates the settings screen so it applies.
 * setSettingsActivity must be called before a colour can be tapped, as the click handler uses that
 * activity.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import adapter.ColorAdapter;

import app.device.SettingsUtil;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.SettingsActivity;
import com.dorlara.filemanager.bean.ScanState;

import java.util.ArrayList;

public class ThemeDialog extends BaseDialog implements ColorAdapter.ColorClickListener {
    private SettingsActivity settingsActivity;

    public ThemeDialog(Context context) {
        super(context);
    }

    @Override
    public void onColorClick(View v, int themeIndex) {
        // Stores the index and flags a custom theme as chosen before recreating, so the recreated
        // activity reads the new values.
        SettingsUtil.setThemeFlag(context, themeIndex);
        SettingsUtil.setSelectedCustomTheme(context, true);
        dialog.dismiss();

        settingsActivity.setTheme();//切换皮肤
        settingsActivity.recreate();//重新创建SettingsActivity
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_settings_theme,null);
        GridView funsGV = (GridView) contentView.findViewById(R.id.funsGV);

        // Array order is the theme index passed back on a click, so reordering changes which
        // stored index means which colour.
        int[] colors = {
                R.color.colorPrimary0,
                R.color.colorPrimary1,
                R.color.colorPrimary2,
                R.color.colorPrimary3,
                R.color.colorPrimary4,
                R.color.colorPrimary5,
                R.color.colorPrimary6,
                R.color.colorPrimary7,
                R.color.colorPrimary8,
                R.color.colorPrimary9,
                R.color.colorPrimary10,
                R.color.colorPrimary11,
                R.color.colorPrimary12,
                R.color.colorPrimary13,
                R.color.colorPrimary14,
                R.color.colorPrimary15,
        };
        ArrayList<ScanState> dataBeanList = new ArrayList<ScanState>();
        for(int i = 0, length = colors.length ; i< length ; i++){
            // ScanState serves as the grid item: progress holds the colour resource id and
            // finished marks the stored theme; e.g. stored index 3 flags the fourth colour.
            ScanState scanState = new ScanState();
            scanState.setProgress(colors[i]);
            int themeIndex = SettingsUtil.getThemeFlag(context);
            if(i == themeIndex) {
                scanState.setFinished(true);
            }
            dataBeanList.add(scanState);
        }
        ColorAdapter colorAdapter = new ColorAdapter(context, R.layout.theme_gridview_item, dataBeanList);
        colorAdapter.setListener(this);//custom adapter,把这个dialog作为接口的监听事件传递
        funsGV.setAdapter(colorAdapter);
        setCancelable(true);
        return contentView;
    }

    public void setSettingsActivity(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }
}
