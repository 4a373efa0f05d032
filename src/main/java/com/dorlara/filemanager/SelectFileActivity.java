/*
 * Lets the user pick a file through a FileSelectDialog rooted at external storage and returns the
 * choice to the caller as an activity result. Creating the activity opens the dialog at once. The
 * dialog's callback sets the result and finishes, so the activity lives only as long as the
 * dialog.
 */
package com.dorlara.filemanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.dorlara.common.BaseActivity;
import com.dorlara.filemanager.view.FileSelectDialog;

import java.io.File;

import app.device.DensityUtils;

public class SelectFileActivity extends BaseActivity {
    private void selectFile() {
        FileSelectDialog fileDialog = new FileSelectDialog(this, Environment.getExternalStorageDirectory().getPath(), false);
        fileDialog.setSelectCallback(new FileSelectDialog.FileSelectCallback() {
            @Override
            public void onSelected(String filePath) {
                Intent intent = new Intent();
                Uri uriFile = Uri.fromFile(new File(filePath));
                intent.setData(uriFile);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        fileDialog.show3();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        selectFile();
    }

    @Override
    protected void onResume() {
        DensityUtils.applyDensity(this);
        super.onResume();
    }
}
