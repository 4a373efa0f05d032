/*
 * Maps string resource names to the int IDs that Android resource lookups such as getString take.
 * Every field is a static final int set from a literal, so it is a compile-time constant that
 * javac copies into each class that reads it; a changed value reaches callers only after they are
 * recompiled. The IDs rise with declaration order and are all distinct here.
 */
package com.dorlara.imagebrowserlibrary;

public final class R$string {
    /**
     * The abc_ fields from here to the font family entries use consecutive IDs, but the sequence
     * is not contiguous across the class, so look each resource up by its field name and never
     * derive one ID from another by adding an offset.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_font_family_body_1_material = 2131623944;
    public static final int abc_font_family_body_2_material = 2131623945;
    public static final int abc_font_family_button_material = 2131623946;
    public static final int abc_font_family_caption_material = 2131623947;
    public static final int abc_font_family_display_1_material = 2131623948;
    public static final int abc_font_family_display_2_material = 2131623949;
    public static final int abc_font_family_display_3_material = 2131623950;
    public static final int abc_font_family_display_4_material = 2131623951;
    public static final int abc_font_family_headline_material = 2131623952;
    public static final int abc_font_family_menu_material = 2131623953;
    public static final int abc_font_family_subhead_material = 2131623954;
    public static final int abc_font_family_title_material = 2131623955;
    /**
     * The numbering jumps by eleven from the previous field, which shows why arithmetic between
     * IDs fails: 2131623955 plus one is not abc_search_hint.
     */
    public static final int abc_search_hint = 2131623966;
    public static final int abc_searchview_description_clear = 2131623967;
    public static final int abc_searchview_description_query = 2131623968;
    public static final int abc_searchview_description_search = 2131623969;
    public static final int abc_searchview_description_submit = 2131623970;
    public static final int abc_searchview_description_voice = 2131623971;
    public static final int abc_shareactionprovider_share_with = 2131623972;
    public static final int abc_shareactionprovider_share_with_application = 2131623973;
    public static final int abc_toolbar_collapse_description = 2131623974;
    public static final int action_settings = 2131624007;
    public static final int hello_world = 2131624258;
    public static final int img_browser_name = 2131624269;
    public static final int img_left_right = 2131624270;
    public static final int img_load_fail = 2131624271;
    public static final int img_loading = 2131624272;
    public static final int img_not_exist = 2131624273;
    public static final int img_path_null = 2131624274;
    public static final int img_single = 2131624275;
    public static final int img_up_down = 2131624276;
    public static final int not_support_format = 2131624348;
    public static final int not_support_gif = 2131624349;
    public static final int search_menu_title = 2131624424;
    public static final int status_bar_notification_info_overflow = 2131624498;

    /**
     * Private constructor; the class serves only as a namespace for constants.
     */
    private R$string() {
    }
}
