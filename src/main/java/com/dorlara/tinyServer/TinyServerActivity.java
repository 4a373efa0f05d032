/*
 * Screen for casting or sharing a file that shows one of two fragments, chosen by a stored
 * setting. setUpViewAndData takes the file path from the filePath extra or, for an ACTION_VIEW
 * Intent, from its data URI. updateModel then shows CastFragment when casting by DLNA is on and
 * TinyServerFragment otherwise. switchModel flips the setting and rebuilds the screen, and the
 * switch button shows the label of the mode that is not showing.
 */
package com.dorlara.tinyServer;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dorlara.common.CustomActivity;
import com.dorlara.filemanager.MediaPlayerActivity;
import com.dorlara.filemanager.R;

import cast.CastFragment;

import app.http.TinyServerFragment;

import app.device.SettingsUtil;

import util.UriUtils;

import app.log.LogUtil;

public class TinyServerActivity extends CustomActivity {

    private static String TAG = TinyServerActivity.class.getSimpleName();
    private CastFragment castFragment;
    private TinyServerFragment serverFragment;
    private String filePath;
    private Button switchButton;

    /**
     * Opens MediaPlayerActivity with the given string parsed as its data URI and the title as an
     * extra; it is reached through the cast fragment's onPlay callback.
     */
    private void playMedia(String title, String uri) {
        LogUtil.debug(TAG, "msg==" + uri);
        Intent intent = new Intent(this, MediaPlayerActivity.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void updateModel(Button button) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The setting is read again on each call, so the screen matches whatever switchModel last
        // stored.
        if (SettingsUtil.isCastByDLNA(this)){
            // The screen is kept on while the cast fragment is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            button.setText(getString(R.string.cast_anywhere));
            setTitle(R.string.cast_tv_title);
            castFragment = new CastFragment();
            transaction.replace(R.id.tintServerRootView, castFragment);
            // The file path is passed to the new fragment here and again on each onRefresh
            // callback.
            castFragment.setFilePath(filePath);
            castFragment.setOnCastListener(new CastFragment.OnCastListener() {
                @Override
                public void onPlay(String title, String uri) {
                    playMedia(title, uri);
                }

                @Override
                public void onRefresh() {
                    castFragment.setFilePath(filePath);
                }
            });
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setTitle(R.string.cast_anywhere_title);
            button.setText(R.string.cast_tv);
            serverFragment = new TinyServerFragment();
            transaction.replace(R.id.tintServerRootView, serverFragment);
        }
        // One commit covers either replace, so only one fragment occupies the root view at a time.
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
        setTitle(getString(R.string.fun_screen_cast));
        setContentView(R.layout.activity_tiny_server);
        filePath = getIntent().getStringExtra("filePath");
        if (TextUtils.isEmpty(filePath)) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW) && intent.getData() != null) {
                // Resolve the file path from the data URI
                filePath = UriUtils.getFilePath(TinyServerActivity.this, intent.getData());
            }
        }

        switchButton = (Button) findViewById(R.id.switchModelBtn);
        updateModel(switchButton);

    }

    /**
     * Relies on switchButton, which is set only in setUpViewAndData.
     */
    public void switchModel(){
        switchModel(switchButton);
    }

    public void switchModel(View view) {
        if (SettingsUtil.isCastByDLNA(this)) {
            SettingsUtil.setCastByDLNA(this, false);
        }else {
            SettingsUtil.setCastByDLNA(this, true);
        }
        // The view must be a Button because updateModel changes its label.
        updateModel((Button)view);
    }
}
