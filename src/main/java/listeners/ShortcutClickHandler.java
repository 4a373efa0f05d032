/*
 * Handles taps on main page shortcuts. A shortcut with a file opens that folder in the file list;
 * one without a file opens a chooser that adds the picked path as a new shortcut. A long press on
 * a user-added shortcut offers to remove it. Added shortcuts are kept in SettingsUtil and mirrored
 * in the fragment's adapter, so both change together on add and remove.
 */
package listeners;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileItem;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;
import com.dorlara.filemanager.view.BaseDialog;
import com.dorlara.filemanager.view.FileObserverDeleteDialog;
import com.dorlara.filemanager.view.FileSelectDialog;

import adapter.MainPageListAdapter;
import adapter.ShortcutAdapter;
import app.device.SettingsUtil;
import app.ui.TitledActivityDialog;

import java.io.File;

/**
 * 快捷方式点击
 */
public class ShortcutClickHandler implements ShortcutAdapter.ShortcutItemClickListener {

    private MainPageFragment fragment;
    private MainActivity activity;

    public ShortcutClickHandler(MainPageFragment fragment) {
        this.fragment = fragment;
        // The activity is captured at construction, so the fragment must already be attached to a
        // MainActivity.
        this.activity = (MainActivity) fragment.getActivity();
    }

    /**
     * The chooser is rooted at external storage, and its callback decides whether the picked path
     * becomes a shortcut.
     */
    private void showShortcutChooser() {
        FileSelectDialog fileSelectDialog = new TitledActivityDialog(activity, Environment.getExternalStorageDirectory().getPath());
        fileSelectDialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
            @Override
            public void onSelected(String filePath) {
                // A path that is already recorded or is a default shortcut is refused with the
                // same "contained" toast, so duplicates are never added.
                if (!SettingsUtil.hasShortcutVisit(activity, filePath)) {
                    if (!fragment.isDefaultShotCut(filePath)) {
                        // The path is recorded in settings first and then added to the adapter, so
                        // the stored list and the display stay in step.
                        SettingsUtil.recordShortcutVisit(activity, filePath);
                        //增加项
                        MainPageListAdapter mainPageListAdapter = fragment.getMainPageAdapter();
                        FileItem item = new FileItem();
                        File file = new File(filePath);
                        item.setLabel(file.getName());
                        item.setFile(file);
                        mainPageListAdapter.addItem(item, MainPageItemType.ITEM_SHORT_CUT);
                    } else {
                        activity.showToastLong(activity.getString(R.string.contained_item));
                    }
                } else {
                    activity.showToastLong(activity.getString(R.string.contained_item));
                }
            }

            @Override
            public void onCancel() {

            }
        });
        fileSelectDialog.show3();
    }

    @Override
    public void onItemClick(View view, int position) {
        TextView name = view.findViewById(R.id.nameTV);
        final FileItem item = (FileItem) name.getTag();

        // Items without a file serve as the add entry and open the chooser; items with a file open
        // with external storage as the root.
        if (item.getFile() != null) {
            activity.openFileList(item.getFile().getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            showShortcutChooser();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        TextView name = (TextView) view.findViewById(R.id.nameTV);
        final FileItem item = (FileItem) name.getTag();
        // A long press on the add entry, which has no file, is ignored.
        if (item.getFile() == null)
            return;

        // Only recorded, user-added shortcuts get the removal dialog; for any other path the long
        // press does nothing.
        if (SettingsUtil.hasShortcutVisit(activity, item.getFile().getAbsolutePath())) {
            FileObserverDeleteDialog dialog = new FileObserverDeleteDialog(activity);
            dialog.setPath(activity.getString(R.string.accessShortcut) + " " + name.getText().toString());
            dialog.setPositiveButton(activity.getString(R.string.commit), new BaseDialog.PositiveClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    String filePath = item.getFile().getAbsolutePath();
                    // Removal deletes the record from settings and the item from the adapter,
                    // matching the order used when adding.
                    SettingsUtil.removeShortcutVisit(activity, filePath);
                    //移除项
                    MainPageListAdapter mainPageListAdapter = fragment.getMainPageAdapter();
                    mainPageListAdapter.removeItem(item, MainPageItemType.ITEM_SHORT_CUT);
                }
            });

            // Any exception raised while showing the dialog is printed and swallowed.
            try {
                dialog.showWithTitle(activity.getString(R.string.delete_observer_path), R.drawable.ic_launcher);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
