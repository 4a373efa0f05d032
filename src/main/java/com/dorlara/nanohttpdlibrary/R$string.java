/*
 * Holds one generated integer constant naming the app_name string resource.
 */
package com.dorlara.nanohttpdlibrary;

public final class R$string {
    public static final int app_name = 2131624019;

    private R$string() {
    }
}
