/*
 * Base activity that reads the shared launch state after superclass setup: state 2 lets a subclass
 * build its views through setUpViewAndData, -1 launches MainActivity, and any other value does
 * neither.
 */
package com.dorlara.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorlara.filemanager.MainActivity;

public abstract class CustomActivity extends BaseActivity {

    private static String TAG = "CustomActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int state = LaunchState.getState();
        if (state == 2) {
            setUpViewAndData();
        } else if (state == -1) {
            // state was never set, so the process was restarted
            restartApp();
        }
    }

    protected void restartApp() {
        Intent i = new Intent(this, MainActivity.class);
        // This activity is not finished after the launch.
        i.putExtra("key_home_action", 1);
        startActivity(i);
    }

    protected abstract void setUpViewAndData();
}
