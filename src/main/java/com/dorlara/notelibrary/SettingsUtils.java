/*
 * Reads and writes string settings in the app-private shared preferences file "NOTE_MD_SETTINGS";
 * getSetting returns null for a key that was never stored.
 */
package com.dorlara.notelibrary;

import android.content.Context;
import android.content.SharedPreferences;

class SettingsUtils {

    public static String getSetting(Context context, String key) {
        SharedPreferences sp=context.getSharedPreferences("NOTE_MD_SETTINGS",Context.MODE_PRIVATE);
        return sp.getString(key,null);
    }

    public static void putSetting(Context context, String key, String value) {
        SharedPreferences sp=context.getSharedPreferences("NOTE_MD_SETTINGS",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(key,value);
        // commit writes to storage synchronously, so the new value is stored before this method
        // returns.
        editor.commit();
    }
}
