/*
 * Hosts a TinyServerFragment as the file-sharing screen: setUpViewAndData sets the layout first,
 * then addFragment puts a new fragment into tintServerRootView.
 */
package com.dorlara.tinyServer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorlara.common.CustomActivity;
import com.dorlara.filemanager.R;

import app.http.TinyServerFragment;

public class FileShareServerActivity extends CustomActivity {
    private TinyServerFragment shareFragment;

    private void addFragment() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        setTitle(getString(R.string.action_qrcode_file_share));
        shareFragment = new TinyServerFragment();
        // The transaction uses replace rather than add, so a second call swaps out the previous
        // fragment instead of stacking another on top.
        transaction.replace(R.id.tintServerRootView, shareFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_file_share_server);
        addFragment();
    }
}
