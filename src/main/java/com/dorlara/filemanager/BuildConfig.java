package com.dorlara.filemanager;

/**
 * Build constants of the app (version as shown in the settings' about list).
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorlara.filemanager";
    public static final int VERSION_CODE = 748;
    public static final String VERSION_NAME = "1.2.8";
}
