/*
 * Applies settings list taps by row position: 0 switches the theme between random and a custom
 * choice, 1 toggles showing hidden files, 2 opens a dialog for the history visit count, and 3
 * toggles showing visited-path history. The toggles read and flip the selected state of the row's
 * radio image and store the new value through SettingsUtil. For row 3 the activity's result is
 * flagged by whether the stored value now differs from the one read at construction.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.SettingsUtil;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.SettingsActivity;
import com.dorlara.filemanager.view.HistoryVisitDialog;
import com.dorlara.filemanager.view.ThemeDialog;

public class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    private boolean initialFlag = false;
    private SettingsActivity settingsActivity;

    public SettingsItemClickListener(SettingsActivity settingsActivity) {
        super();
        this.settingsActivity = settingsActivity;
        // Captured once, so later taps compare against the value the screen opened with, not the
        // value from the previous tap.
        initialFlag = SettingsUtil.isHisVisitShow(settingsActivity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 3://显示历史访问路径
                ImageView ivBtn = (ImageView) view.findViewById(R.id.radioBtnIV);
                if (ivBtn.isSelected()) {
                    SettingsUtil.setHisVisitShow(view.getContext(), false);
                    ivBtn.setSelected(false);
                    // setResultOK(true) means the new value differs from the initial one. Example:
                    // opened with history shown (initialFlag true), turning it off gives true, and
                    // turning it back on gives false.
                    if (initialFlag) {
                        settingsActivity.setResultOK(true);  //原状态为显示
                    } else {
                        settingsActivity.setResultOK(false);  //原状态为未显示
                    }

                } else {
                    SettingsUtil.setHisVisitShow(view.getContext(), true);
                    ivBtn.setSelected(true);
                    if (initialFlag) {
                        settingsActivity.setResultOK(false);
                    } else {
                        settingsActivity.setResultOK(true);
                    }

                }
                break;
            case 2://设置默认打开历史列表项数
                HistoryVisitDialog historyDialog = new HistoryVisitDialog(view.getContext());
                // The row's content text view is handed to the dialog, which binds the count value
                // to it.
                historyDialog.bindValueView((TextView) view.findViewById(R.id.contentTV));
                try {
                    historyDialog.showWithTitle(view.getContext().getString(R.string.set_his_visit_count), R.drawable.ic_launcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1://显示隐藏文件
                ImageView ivBtnHide = (ImageView) view.findViewById(R.id.radioBtnIV);
                if (ivBtnHide.isSelected()) {
                    SettingsUtil.setShowHideFile(view.getContext(), false);
                    ivBtnHide.setSelected(false);
                } else {
                    SettingsUtil.setShowHideFile(view.getContext(), true);
                    ivBtnHide.setSelected(true);
                }
                break;
            case 0://设置皮肤
                ImageView ivBtnTheme = (ImageView) view.findViewById(R.id.radioBtnIV);
                TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
                // Selected means the random theme was on; turning it off switches the label to
                // custom and opens the theme dialog. A failure to show the dialog is only printed,
                // and the random flag is still cleared.
                if (ivBtnTheme.isSelected()) {
                    ThemeDialog themeDialog = new ThemeDialog(view.getContext());
                    contentTV.setText(view.getContext().getString(R.string.set_theme_custom));
                    themeDialog.setSettingsActivity(settingsActivity);
                    try {
                        themeDialog.showWithTitle(view.getContext().getString(R.string.set_theme), R.drawable.ic_launcher);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SettingsUtil.setThemeRandom(view.getContext(), false);
                    ivBtnTheme.setSelected(false);

                } else {
                    // Turning random on needs no dialog; only the label, the stored flag and the
                    // radio image change.
                    contentTV.setText(view.getContext().getString(R.string.set_theme_random));
                    SettingsUtil.setThemeRandom(view.getContext(), true);
                    ivBtnTheme.setSelected(true);

                }
                break;
        }
    }
}
