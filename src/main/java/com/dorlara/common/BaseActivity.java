/*
 * Base of every activity: applies the user's colour theme before the window is built (the welcome
 * page keeps its own manifest theme), keeps one ToastHelper per activity and runs setUpViewAndData
 * once per create for activities that are not a CustomActivity (those call it themselves).
 */
package com.dorlara.common;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.dorlara.filemanager.R;

import app.device.SettingsUtil;
import app.ui.ToastHelper;

public abstract class BaseActivity extends Activity {
    /**
     * The 16 colour themes; the index is SettingsUtil.getThemeFlag, in the order of
     * R.color.colorPrimary0..15.
     */
    private static final int[] THEMES = {
            R.style.AppTheme0, R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3,
            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6, R.style.AppTheme7,
            R.style.AppTheme8, R.style.AppTheme9, R.style.AppTheme10, R.style.AppTheme11,
            R.style.AppTheme12, R.style.AppTheme13, R.style.AppTheme14, R.style.AppTheme15,
    };

    /**
     * Set before super.onCreate by the welcome page, which keeps its own theme.
     */
    protected boolean isWelcomePage;
    /**
     * The theme's dark primary colour as hex "rrggbb" (no '#'), e.g. for a URL parameter.
     */
    protected String colorDarkPrimary;
    private ToastHelper toastHelper = new ToastHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!isWelcomePage) {
            setTheme();
        }
        super.onCreate(savedInstanceState);
        if (!(this instanceof CustomActivity)) {
            setUpViewAndData();
        }
    }

    /**
     * Applies the theme stored in the settings; callers recreate the activity to show it.
     */
    public void setTheme() {
        setTheme(THEMES[SettingsUtil.getThemeFlag(this)]);
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        colorDarkPrimary = String.format("%06x", a.getColor(0, 0) & 0xffffff);
        a.recycle();
    }

    protected void setUpViewAndData() {
    }

    public void showToastShort(String s) {
        toastHelper.showShort(this, s);
    }

    public void showToastLong(String s) {
        toastHelper.showLong(this, s);
    }
}
