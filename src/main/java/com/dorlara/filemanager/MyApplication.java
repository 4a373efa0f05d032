/*
 * Application subclass that adds nothing to the platform's default startup.
 */
package com.dorlara.filemanager;

import android.app.Application;

public class MyApplication  extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
