/*
 * Maps raw resource names to the int IDs that Android resource lookups take; the class holds
 * constants and runs no logic.
 */
package com.dorlara.imagebrowserlibrary;

public final class R$raw {
    public static final int distorter_fragment_sharder = 2131558401;
    public static final int distorter_vetext_sharder =  2131558402;
    public static final int no_color_rect_view_fragment_shader = 2131558411;
    public static final int no_color_rect_view_vertex_shader = 2131558412;
    public static final int sphere_frag = 2131558417;
    public static final int sphere_vertex = 2131558418;


    /**
     * Private, so no instance is ever made.
     */
    private R$raw() {
    }
}
