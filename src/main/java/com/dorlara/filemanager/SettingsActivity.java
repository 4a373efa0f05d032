/*
 * Builds the settings screen as four ListViews (interface, custom paths, advanced and about), each
 * filled with ContactItem rows through an InfoAdapter and given its own click listener. Rows read
 * their current state from SettingsUtil when they are built. Listeners in other classes call the
 * public methods here to reveal the advanced section, add or remove the receive folder row, and
 * record that a change needs the caller to refresh. onBackPressed turns that record, or a pending
 * custom theme choice, into RESULT_OK for the activity that opened settings.
 */
package com.dorlara.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlara.common.CustomActivity;
import com.dorlara.filemanager.bean.ContactItem;

import listeners.AboutItemClickListener;
import listeners.DebugModeItemClickListener;
import listeners.SettingsOptionsClickListener;
import listeners.SettingsItemClickListener;

import java.util.ArrayList;
import java.util.List;

import app.device.SettingsUtil;

import adapter.InfoAdapter;

public class SettingsActivity extends CustomActivity {
    /**
     * Request code of the child activity whose OK result marks settings as changed in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_FILE_OBSERVER = 10;

    private LinearLayout advanceLayout;
    /**
     * Set when a change needs the caller to refresh. onBackPressed reads it to choose RESULT_OK
     * over RESULT_CANCELED.
     */
    private boolean resultOK = false;

    /**
     * Builds the about rows (title, version, feedback contact and group info);
     * AboutItemClickListener handles taps on them.
     */
    private void setUpAboutList() {
        List<ContactItem> items = new ArrayList<>();
        ContactItem contactItem = new ContactItem(R.drawable.ic_launcher,
                getString(R.string.settings_about) + getString(R.string.app_name), "");
        contactItem.setIndexKey("我");
        items.add(contactItem);

        items.add(new ContactItem(R.drawable.menu_new, getString(R.string.settings_version), "1.2.8"));
        contactItem = new ContactItem(R.drawable.ic_launcher, getString(R.string.settings_feedback),
                "feedback@mail.example");
        contactItem.setIndexKey("馈");
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.menu_refresh,
                getString(R.string.settings_group_communication),
                getString(R.string.settings_group_communication_content));
        contactItem.setIndexKey("群");
        items.add(contactItem);

        InfoAdapter adapter = new InfoAdapter(SettingsActivity.this, R.layout.layout_settings_item,
                items);
        ListView aboutLV = findViewById(R.id.aboutLV);
        aboutLV.setOnItemClickListener(new AboutItemClickListener(this));
        aboutLV.setAdapter(adapter);
    }

    /**
     * The single debug row keeps the switch state in expanded and the matching on or off text in
     * its sort key. The advanced section stays hidden unless SettingsUtil says to show it.
     */
    private void setUpAdvanceList() {
        List<ContactItem> items = new ArrayList<>();
        ContactItem contactItem = new ContactItem(R.drawable.ic_launcher,
                getString(R.string.settings_debug_model), getString(R.string.settings_debug_model_on));
        contactItem.setSelected(true);
        if (SettingsUtil.isDebug(this)) {
            contactItem.setExpanded(true);
            contactItem.setSortKey(getString(R.string.settings_debug_model_on));
        } else {
            contactItem.setExpanded(false);
            contactItem.setSortKey(getString((R.string.settings_debug_model_off)));
        }
        items.add(contactItem);

        InfoAdapter adapter = new InfoAdapter(SettingsActivity.this, R.layout.layout_settings_item,
                items);
        ListView advanceLV = findViewById(R.id.advanceLV);
        advanceLV.setOnItemClickListener(new DebugModeItemClickListener());
        advanceLV.setAdapter(adapter);

        if (SettingsUtil.isShowAdvanceSettings(this)) {
            showAdvanceSettings();
        }
    }

    /**
     * Rows for custom path detection, observer directory level, password and the receive folder
     * switch. When present, the receive folder path row is always the last one, and
     * hideSelectedRecFilePathItem and showSelectedRecFilePathItem depend on that position.
     */
    private void setUpCustomList() {
        List<ContactItem> items = new ArrayList<>();

        ContactItem contactItem = new ContactItem(R.drawable.menu_cut,
                getString(R.string.settings_custom_path_detect),
                getString(R.string.settings_click_edit));
        contactItem.setIndexKey("特");
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.menu_cut, getString(R.string.set_file_observer_level),
                getString(R.string.settings_directory_level) + " "
                        + SettingsUtil.getObserverFileLevel(this));
        contactItem.setIndexKey("听");
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.ic_launcher, getString(R.string.settings_set_pwd),
                "");
        contactItem.setIndexKey("密");
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.ic_launcher,
                getString(R.string.settings_receive_file_path_default),
                getString(R.string.settings_receive_file_path_default_custom));
        contactItem.setIndexKey("收");
        contactItem.setSelected(true);
        if (SettingsUtil.isUseExistedRecFilePath(this)) {
            contactItem.setExpanded(true);
        } else {
            contactItem.setExpanded(false);
        }
        items.add(contactItem);

        // The receive folder row shows only while a fixed receive folder is used.
        if (SettingsUtil.isUseExistedRecFilePath(this)) {
            contactItem = new ContactItem(R.drawable.ic_launcher,
                    getString(R.string.settings_receive_file_path),
                    SettingsUtil.getRecFilePath(this));
            contactItem.setIndexKey("收");
            items.add(contactItem);
        }

        InfoAdapter adapter = new InfoAdapter(SettingsActivity.this, R.layout.layout_settings_item,
                items);
        ListView customLV = findViewById(R.id.customLV);
        customLV.setOnItemClickListener(new SettingsOptionsClickListener(this));
        customLV.setAdapter(adapter);
    }

    /**
     * Interface rows for theme mode, hidden files, history count and the visited items switch.
     * Each switch row mirrors its stored setting in expanded, and the history row shows the stored
     * count through its sort key.
     */
    private void setUpUiList() {
        List<ContactItem> items = new ArrayList<>();
        ContactItem contactItem = new ContactItem(R.drawable.menu_search, getString(R.string.theme));
        contactItem.setIndexKey("颜");
        contactItem.setSelected(true);
        if (SettingsUtil.isThemeRandom(this)) {
            contactItem.setExpanded(true);
            contactItem.setSortKey(getString(R.string.set_theme_random));
        } else {
            contactItem.setExpanded(false);
            contactItem.setSortKey(getString(R.string.set_theme_custom));
        }
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.ic_launcher,
                getString(R.string.settings_show_hide_file));
        contactItem.setIndexKey("隐");
        contactItem.setSelected(true);
        contactItem.setExpanded(SettingsUtil.isShowHideFile(this));
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.menu_copy,
                getString(R.string.settings_history_item_count), "20");
        contactItem.setIndexKey("史");
        contactItem.setSortKey("" + SettingsUtil.getHisVisitCount(this));
        items.add(contactItem);

        contactItem = new ContactItem(R.drawable.ic_launcher,
                getString(R.string.settings_show_visit_item));
        contactItem.setIndexKey("访");
        contactItem.setSelected(true);
        if (SettingsUtil.isHisVisitShow(this)) {
            contactItem.setExpanded(true);
        } else {
            contactItem.setExpanded(false);
        }
        items.add(contactItem);

        InfoAdapter adapter = new InfoAdapter(SettingsActivity.this, R.layout.layout_settings_item,
                items);
        ListView UILV = findViewById(R.id.UILV);
        UILV.setOnItemClickListener(new SettingsItemClickListener(this));
        UILV.setAdapter(adapter);
    }

    /**
     * Removes the receive folder path row, which must be last, then clears expanded on the switch
     * row that is now last. E.g. with five rows, index 4 is removed, the count becomes 4, and
     * index 3 is the switch. Called while the path row is absent, it would remove the switch row
     * instead.
     */
    public void hideSelectedRecFilePathItem() {
        ListView customLV = findViewById(R.id.customLV);
        InfoAdapter adapter = (InfoAdapter) customLV.getAdapter();
        adapter.removeItem(adapter.getCount() - 1);

        ContactItem item = (ContactItem) adapter.getItem(adapter.getCount() - 1);
        item.setExpanded(false);
        adapter.setItem(adapter.getCount() - 1, item);
    }

    public boolean isResultOK() {
        return resultOK;
    }

    /**
     * Only an OK result for the observer request code sets the flag. Other results leave it as it
     * is; a CANCELED result does not clear it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FILE_OBSERVER) {
            resultOK = true;
        }
    }

    @Override
    public void onBackPressed() {
        // A pending custom theme choice wins and is consumed here, so it reports RESULT_OK only
        // once. Otherwise the result follows resultOK.
        boolean needResetTitle = false;
        if (SettingsUtil.isSelectedCustomTheme(this)) {
            SettingsUtil.setSelectedCustomTheme(this, false);
            needResetTitle = true;
        } else {
            needResetTitle = resultOK;
        }

        if (needResetTitle) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // setResult must come before super.onBackPressed, which finishes the activity and delivers
        // the result.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setResultOK(boolean resultOK) {
        this.resultOK = resultOK;
    }

    /**
     * The layout is set first because each list setup looks up its ListView by id.
     */
    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.action_settings));

        setUpUiList();
        setUpCustomList();
        setUpAdvanceList();
        setUpAboutList();
    }

    /**
     * Caches the advanced layout on first use and makes it visible. Nothing in this class hides it
     * again.
     */
    public void showAdvanceSettings() {
        if (advanceLayout == null) {
            advanceLayout = findViewById(R.id.advanceLL);
        }
        advanceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the receive folder path row with the stored path, then sets expanded on the switch
     * row, which is now second from last. E.g. from four rows, the new row takes index 4 and the
     * switch at index 3 is count minus two. This must run only while the path row is absent, or a
     * duplicate row appears.
     */
    public void showSelectedRecFilePathItem() {
        ListView customLV = findViewById(R.id.customLV);
        InfoAdapter adapter = (InfoAdapter) customLV.getAdapter();
        ContactItem newItem = new ContactItem(R.drawable.ic_launcher,
                getString(R.string.settings_receive_file_path), SettingsUtil.getRecFilePath(this));
        newItem.setIndexKey("收");
        adapter.addItem(newItem);

        ContactItem item = (ContactItem) adapter.getItem(adapter.getCount() - 2);
        item.setExpanded(true);
        adapter.setItem(adapter.getCount() - 2, item);
    }
}
