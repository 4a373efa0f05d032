/*
 * Lets the user switch the file list between list and grid layout. createContentView loads the
 * stored type and checks the matching radio button, a check change updates viewType, and commit
 * saves and applies it only when it differs from the stored value. setFileList must be called
 * before a commit that changes the type, as that path uses the list.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import adapter.FileBrowserAdapter;

import app.device.SettingsUtil;

import com.dorlara.filemanager.R;

public class ViewTypeDialog extends BaseDialog {
    private FileListView fileList;
    /**
     * Reset from settings each time the content view is built.
     */
    private int viewType = FileBrowserAdapter.listMode;

    public ViewTypeDialog(Context context) {
        super(context);
        setPositiveButton(context.getString(R.string.commit), new PositiveClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Unchanged selections skip saving, layout switching and refresh; e.g. committing
                // list mode while list is stored just dismisses.
                if(viewType != SettingsUtil.getViewType(context)){
                    SettingsUtil.setViewType(context, viewType);
                    fileList.switchLayout(viewType);
                    fileList.refreshCurrentPath2();
                }
                dialog.dismiss();
            }
        });
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_view_type,null);
        RadioGroup viewTypeRG = (RadioGroup) contentView.findViewById(R.id.viewTypeRG);
        viewType = SettingsUtil.getViewType(context);
        if(viewType == FileBrowserAdapter.listMode ){
            viewTypeRG.check(R.id.viewTypeListView);
        }else {
            viewTypeRG.check(R.id.viewTypeGridView);
        }

        viewTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the list button counts as grid.
                if(checkedId == R.id.viewTypeListView )
                    viewType = FileBrowserAdapter.listMode;
                else
                    viewType = FileBrowserAdapter.gridMode;
            }
        });
        return contentView;
    }
    public void setFileList(FileListView fileList) {
        this.fileList = fileList;
    }
}
