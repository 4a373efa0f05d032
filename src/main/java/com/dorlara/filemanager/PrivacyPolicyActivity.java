/*
 * Shows the privacy policy screen with its title. Before inflating the layout it calls
 * SettingsUtil.setLocal with false, where the welcome screen passes true on first start.
 */
package com.dorlara.filemanager;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorlara.common.CustomActivity;

import app.device.SettingsUtil;

public class PrivacyPolicyActivity extends CustomActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        SettingsUtil.setLocal(this, false);
        setContentView(R.layout.activity_privacy_policy);
        setTitle(getString(R.string.settings_privacy_policy));
    }
}
