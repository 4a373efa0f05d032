/*
 * Maps every string resource name in the app's resource table to its integer ID as public
 * compile-time constants, and holds no state, methods or call order of its own. Code elsewhere
 * passes one of these numbers to Android's Context.getString or Resources.getString, which finds
 * the ID in the packaged resource table and returns the text for the current locale. Each value
 * packs three fields: the top byte 0x7f for the package, the next byte 0x0e shared by every entry
 * here, and a 16-bit entry index in the low half. Names are listed in ascending character-code
 * order, and the indices rise by one per line from 0x0000 to 0x026e with no gaps.
 */
package com.dorlara.filemanager.activity;

/** AAPT 产生的xml资源的索引化类 */
public final class R$string {
    /**
     * Private constructor, so no code outside the class can create an instance; with the class
     * also final, it serves only as a namespace for the static constants, which are read without
     * any object.
     */
    private R$string() { }

    /**
     * Each field is a constant variable in the Java sense, so javac copies the literal into every
     * class that reads it instead of loading it at run time. If these values change, classes
     * compiled against the old ones keep the stale numbers until they are recompiled too. The same
     * property lets these names be used as case labels in a switch. Worked value: 0x7f0e0000 is
     * 2130706432 + 917504 = 2131623936 in decimal.
     */
    public static final int abc_action_bar_home_description=0x7f0e0000;
    /**
     * Adjacent entries differ only in the low 16 bits, so 0x7f0e0001 is index 1, one above the
     * line before. Because the top byte is 0x7f, below 0x80, the sign bit stays clear and every ID
     * in this class is a positive int. The smallest ID, 2131623936, is far from zero, so zero
     * never names an entry here.
     */
    public static final int abc_action_bar_up_description=0x7f0e0001;
    public static final int abc_action_menu_overflow_description=0x7f0e0002;
    public static final int abc_action_mode_done=0x7f0e0003;
    public static final int abc_activity_chooser_view_see_all=0x7f0e0004;
    public static final int abc_activitychooserview_choose_application=0x7f0e0005;
    /**
     * The off and on labels sit in name order, not logical order: "abc_capital_off" sorts before
     * "abc_capital_on" because 'f' (0x66) is below 'n' (0x6e), which gives them indices 6 and 7.
     */
    public static final int abc_capital_off=0x7f0e0006;
    public static final int abc_capital_on=0x7f0e0007;
    /**
     * These entries share the 0x0e type byte with every other field here, so whatever their names
     * suggest, they are looked up as text through getString and not through a font API.
     */
    public static final int abc_font_family_body_1_material=0x7f0e0008;
    public static final int abc_font_family_body_2_material=0x7f0e0009;
    public static final int abc_font_family_button_material=0x7f0e000a;
    public static final int abc_font_family_caption_material=0x7f0e000b;
    public static final int abc_font_family_display_1_material=0x7f0e000c;
    public static final int abc_font_family_display_2_material=0x7f0e000d;
    public static final int abc_font_family_display_3_material=0x7f0e000e;
    public static final int abc_font_family_display_4_material=0x7f0e000f;
    public static final int abc_font_family_headline_material=0x7f0e0010;
    public static final int abc_font_family_menu_material=0x7f0e0011;
    public static final int abc_font_family_subhead_material=0x7f0e0012;
    public static final int abc_font_family_title_material=0x7f0e0013;
    /**
     * The shortcut-label entries follow plain character order (alt, ctrl, delete, enter, function,
     * meta, shift, space, sym) at indices 0x14 to 0x1c. A caller that needs one label must use its
     * field, because arithmetic on these IDs follows the alphabet and no other grouping.
     */
    public static final int abc_menu_alt_shortcut_label=0x7f0e0014;
    public static final int abc_menu_ctrl_shortcut_label=0x7f0e0015;
    public static final int abc_menu_delete_shortcut_label=0x7f0e0016;
    public static final int abc_menu_enter_shortcut_label=0x7f0e0017;
    public static final int abc_menu_function_shortcut_label=0x7f0e0018;
    public static final int abc_menu_meta_shortcut_label=0x7f0e0019;
    public static final int abc_menu_shift_shortcut_label=0x7f0e001a;
    public static final int abc_menu_space_shortcut_label=0x7f0e001b;
    public static final int abc_menu_sym_shortcut_label=0x7f0e001c;

    /**
     * The blank line above is layout only; the index goes on from 0x1c to 0x1d without a gap, so
     * spacing in this file never marks a break in the ID sequence.
     */
    public static final int abc_prepend_shortcut_label=0x7f0e001d;
    public static final int abc_search_hint=0x7f0e001e;
    public static final int abc_searchview_description_clear=0x7f0e001f;
    public static final int abc_searchview_description_query=0x7f0e0020;
    public static final int abc_searchview_description_search=0x7f0e0021;
    public static final int abc_searchview_description_submit=0x7f0e0022;
    public static final int abc_searchview_description_voice=0x7f0e0023;
    public static final int abc_shareactionprovider_share_with=0x7f0e0024;
    public static final int abc_shareactionprovider_share_with_application=0x7f0e0025;
    /**
     * Last entry of this prefixed group, index 0x26 (38). The next name, "accept", follows
     * directly at 0x27 because "abc" sorts below "acc" on the second letter, 'b' (0x62) before 'c'
     * (0x63).
     */
    public static final int abc_toolbar_collapse_description=0x7f0e0026;

    public static final int accept=0x7f0e0027;
    public static final int accessFileLocation=0x7f0e0028;
    /**
     * Digits sort below capital letters, so the time entries run "0", "1", "60", then "Day",
     * "Hour", "Month", "Week", "Year" at 0x29 to 0x30. "60" lands after "1" because the comparison
     * goes character by character, '1' before '6', so ID order is not the numeric order of the
     * suffixes.
     */
    public static final int accessFileTime0=0x7f0e0029;
    public static final int accessFileTime1=0x7f0e002a;
    public static final int accessFileTime60=0x7f0e002b;
    public static final int accessFileTimeDay=0x7f0e002c;
    public static final int accessFileTimeHour=0x7f0e002d;
    public static final int accessFileTimeMonth=0x7f0e002e;
    public static final int accessFileTimeWeek=0x7f0e002f;
    public static final int accessFileTimeYear=0x7f0e0030;
    /**
     * "accessRecords" follows "accessFileTimeYear" because 'F' (0x46) is below 'R' (0x52).
     * Case-sensitive comparisons like this one decide the position of every entry in the class.
     */
    public static final int accessRecords=0x7f0e0031;
    public static final int accessShortcut=0x7f0e0032;
    public static final int accessTime=0x7f0e0033;
    /**
     * The action entries run from 0x34 to 0x4c in name order. A shorter name that is a prefix of a
     * longer one comes first, as with "action_copy" at 0x36 before "action_copy_cancel" at 0x37,
     * and "action_uncompress" at 0x4a before "action_uncompress_to" at 0x4b.
     */
    public static final int action_cast_movie=0x7f0e0034;
    public static final int action_compress=0x7f0e0035;
    public static final int action_copy=0x7f0e0036;
    public static final int action_copy_cancel=0x7f0e0037;
    public static final int action_cut=0x7f0e0038;
    public static final int action_delete=0x7f0e0039;
    public static final int action_encrypt=0x7f0e003a;
    public static final int action_more=0x7f0e003b;
    public static final int action_new_file=0x7f0e003c;
    public static final int action_open_file_location=0x7f0e003d;
    public static final int action_paste=0x7f0e003e;
    public static final int action_properties=0x7f0e003f;
    public static final int action_qrcode_file_share=0x7f0e0040;
    public static final int action_qrcode_pic=0x7f0e0041;
    public static final int action_refresh=0x7f0e0042;
    public static final int action_rename=0x7f0e0043;
    public static final int action_scan_qr=0x7f0e0044;
    public static final int action_search=0x7f0e0045;
    public static final int action_send=0x7f0e0046;
    public static final int action_settings=0x7f0e0047;
    public static final int action_share=0x7f0e0048;
    public static final int action_sort=0x7f0e0049;
    public static final int action_uncompress=0x7f0e004a;
    public static final int action_uncompress_to=0x7f0e004b;
    public static final int action_view_style=0x7f0e004c;
    /**
     * An underscore (0x5f) sorts after every capital letter and before every lowercase one. That
     * is why "addIgnoreLocation" at 0x4d comes before "add_ignore_path" at 0x4e, although both
     * start with "add".
     */
    public static final int addIgnoreLocation=0x7f0e004d;
    public static final int add_ignore_path=0x7f0e004e;
    public static final int and_so_on=0x7f0e004f;
    public static final int anonymousConn=0x7f0e0050;
    public static final int apk_getting=0x7f0e0051;
    public static final int app_detail=0x7f0e0052;
    /**
     * A value here is only meaningful against the resource table built with it. Passing getString
     * an int that the table does not hold throws Resources.NotFoundException instead of returning
     * null or an empty result.
     */
    public static final int app_name=0x7f0e0053;
    public static final int back_abnormal_results=0x7f0e0054;
    public static final int button_ok=0x7f0e0055;
    public static final int calculating=0x7f0e0056;
    public static final int can_not_delete_path=0x7f0e0057;
    public static final int can_not_operate=0x7f0e0058;
    /**
     * "cancel" comes after "can_not_delete_path" and "can_not_operate" because '_' is below 'c'.
     * Strings with related wording can end up several indices apart, so no code should assume that
     * related texts have neighbouring IDs.
     */
    public static final int cancel=0x7f0e0059;
    public static final int cast_anywhere=0x7f0e005a;
    public static final int cast_anywhere_title=0x7f0e005b;
    public static final int cast_loading=0x7f0e005c;
    public static final int cast_movie_server_running=0x7f0e005d;
    public static final int cast_pause=0x7f0e005e;
    public static final int cast_play=0x7f0e005f;
    public static final int cast_tv=0x7f0e0060;
    public static final int cast_tv_title=0x7f0e0061;
    public static final int casting_movie=0x7f0e0062;
    public static final int chat_et_hint=0x7f0e0063;
    public static final int chat_system=0x7f0e0064;
    public static final int checkBox=0x7f0e0065;
    public static final int check_progress_notification=0x7f0e0066;
    public static final int choice_file=0x7f0e0067;
    public static final int choice_save_path=0x7f0e0068;
    public static final int clearAccessHisItems=0x7f0e0069;
    public static final int click_open=0x7f0e006a;
    public static final int client_text=0x7f0e006b;
    public static final int commit=0x7f0e006c;
    public static final int compressErr=0x7f0e006d;
    public static final int compressFile=0x7f0e006e;
    public static final int compressLevel=0x7f0e006f;
    public static final int compressOK=0x7f0e0070;
    public static final int compressPackageName=0x7f0e0071;
    public static final int compressPassword=0x7f0e0072;
    public static final int compressPasswordHint=0x7f0e0073;
    public static final int compress_progress=0x7f0e0074;
    public static final int confirmDeleteAccHisInfo=0x7f0e0075;
    public static final int connect_mobile=0x7f0e0076;
    public static final int connect_pc=0x7f0e0077;
    public static final int connect_peer_button=0x7f0e0078;
    public static final int connect_title=0x7f0e0079;
    public static final int connected=0x7f0e007a;
    public static final int connecting=0x7f0e007b;
    public static final int connecting_title=0x7f0e007c;
    public static final int contacts=0x7f0e007d;
    /**
     * Case decides placement again: "contacts", "contactsJson", "contactsVCF", then
     * "contacts_export" at 0x80, because 'J' (0x4a) and 'V' (0x56) are both below '_' (0x5f).
     */
    public static final int contactsJson=0x7f0e007e;
    public static final int contactsVCF=0x7f0e007f;
    public static final int contacts_export=0x7f0e0080;
    public static final int contacts_export_done=0x7f0e0081;
    public static final int contacts_export_failed=0x7f0e0082;
    public static final int contacts_export_started=0x7f0e0083;
    public static final int contacts_import=0x7f0e0084;
    public static final int contacts_import_done=0x7f0e0085;
    public static final int contacts_import_failed=0x7f0e0086;
    public static final int contacts_import_started=0x7f0e0087;
    public static final int contained_item=0x7f0e0088;
    public static final int copyCancel=0x7f0e0089;
    public static final int copyFail=0x7f0e008a;
    public static final int copyFileLeftTimeTitle=0x7f0e008b;
    public static final int copyFileNameTitle=0x7f0e008c;
    public static final int copyFileProgressTitle=0x7f0e008d;
    public static final int copyFileSizeTitle=0x7f0e008e;
    public static final int copyFileSpeedTitle=0x7f0e008f;
    public static final int copyFileTotalProgressTitle=0x7f0e0090;
    public static final int copyOK=0x7f0e0091;
    public static final int copySucc=0x7f0e0092;
    /**
     * "copyTo" (0x93) and "copyToClipboard" (0x94) come before "copyfile" (0x95) because capital
     * 'T' is 0x54 and lowercase 'f' is 0x66. The order is by code point, not case-insensitive
     * dictionary order.
     */
    public static final int copyTo=0x7f0e0093;
    public static final int copyToClipboard=0x7f0e0094;
    public static final int copyfile=0x7f0e0095;
    public static final int createFileFail=0x7f0e0096;
    public static final int createFolderFail=0x7f0e0097;
    public static final int create_connect_please=0x7f0e0098;
    public static final int create_file=0x7f0e0099;
    public static final int create_folder=0x7f0e009a;
    public static final int currentAbsolutePath=0x7f0e009b;
    public static final int cutCancel=0x7f0e009c;
    public static final int cutFileCanNotSrcPath=0x7f0e009d;


    /**
     * The two blank lines above separate nothing in the numbering: "cutFileCanNotSrcPath" is 0x9d
     * and this entry is 0x9e.
     */
    public static final int decryptERR=0x7f0e009e;
    public static final int decryptFile=0x7f0e009f;
    public static final int decryptOK=0x7f0e00a0;
    public static final int deleteFail=0x7f0e00a1;
    public static final int deleteOK=0x7f0e00a2;
    public static final int deletePromptInfos=0x7f0e00a3;
    public static final int delete_observer_path=0x7f0e00a4;
    /**
     * "deleted_no_recover" (0xa5) sorts ahead of "deleting" (0xa6) on the sixth letter, 'e' before
     * 'i'. "delete_observer_path" comes before both because '_' ranks below any lowercase letter.
     */
    public static final int deleted_no_recover=0x7f0e00a5;
    public static final int deleting=0x7f0e00a6;
    public static final int device_conned=0x7f0e00a7;
    public static final int device_name_can_not_null=0x7f0e00a8;
    public static final int di=0x7f0e00a9;
    public static final int di_item=0x7f0e00aa;
    public static final int disconnect_peer_button=0x7f0e00ab;
    public static final int discover_peers_button=0x7f0e00ac;
    public static final int discovering_p2p=0x7f0e00ad;
    public static final int disk_dir=0x7f0e00ae;
    public static final int disk_file=0x7f0e00af;
    public static final int disk_total=0x7f0e00b0;
    public static final int downloadTitle=0x7f0e00b1;
    public static final int download_success=0x7f0e00b2;

    public static final int empty=0x7f0e00b3;
    public static final int empty_message=0x7f0e00b4;
    public static final int enable_p2p_button=0x7f0e00b5;
    public static final int encryptERR=0x7f0e00b6;
    public static final int encryptFile=0x7f0e00b7;
    public static final int encryptOK=0x7f0e00b8;
    public static final int enter_gesture_password=0x7f0e00b9;
    public static final int enter_new_device_name=0x7f0e00ba;
    public static final int error_message=0x7f0e00bb;
    public static final int error_title=0x7f0e00bc;
    public static final int exit=0x7f0e00bd;

    /**
     * "ext_storage_file_moving" and "ext_storage_no_support" come before "externalStorage" because
     * at the fourth character '_' (0x5f) is below 'e' (0x65).
     */
    public static final int ext_storage_file_moving=0x7f0e00be;
    public static final int ext_storage_no_support=0x7f0e00bf;
    public static final int externalStorage=0x7f0e00c0;
    public static final int extractOK=0x7f0e00c1;
    public static final int extractPasswordHint=0x7f0e00c2;
    public static final int extract_progress=0x7f0e00c3;
    /**
     * The names starting "f2f" take 0xc4 to 0xc6, ahead of every "fa_" entry, because the digit
     * '2' (0x32) sorts below any letter.
     */
    public static final int f2f_member=0x7f0e00c4;
    public static final int f2f_owner=0x7f0e00c5;
    public static final int f2f_type=0x7f0e00c6;
    public static final int fa_address_card=0x7f0e00c7;
    public static final int fa_android=0x7f0e00c8;
    public static final int fa_arrow_down=0x7f0e00c9;
    public static final int fa_arrow_left=0x7f0e00ca;
    public static final int fa_arrow_right=0x7f0e00cb;
    public static final int fa_arrow_up=0x7f0e00cc;

    /**
     * Another blank line that leaves the sequence whole: "fa_arrow_up" is 0xcc and this entry is
     * 0xcd.
     */
    public static final int fa_bar=0x7f0e00cd;
    public static final int fa_brightness=0x7f0e00ce;
    public static final int fa_bug=0x7f0e00cf;
    public static final int fa_camera=0x7f0e00d0;
    public static final int fa_check=0x7f0e00d1;
    public static final int fa_chrome_cast=0x7f0e00d2;
    public static final int fa_circle_notch=0x7f0e00d3;
    public static final int fa_client=0x7f0e00d4;
    public static final int fa_clock=0x7f0e00d5;
    public static final int fa_cube=0x7f0e00d6;
    public static final int fa_file=0x7f0e00d7;

    public static final int fa_filter=0x7f0e00d8;
    public static final int fa_flash=0x7f0e00d9;
    public static final int fa_image=0x7f0e00da;
    public static final int fa_lock=0x7f0e00db;
    public static final int fa_map_marker_alt=0x7f0e00dc;
    public static final int fa_menu=0x7f0e00dd;
    public static final int fa_mobile=0x7f0e00de;
    public static final int fa_music=0x7f0e00df;
    public static final int fa_pause=0x7f0e00e0;
    public static final int fa_play=0x7f0e00e1;
    public static final int fa_record_vinyl=0x7f0e00e2;

    public static final int fa_server=0x7f0e00e3;
    public static final int fa_settings=0x7f0e00e4;
    public static final int fa_slash=0x7f0e00e5;
    public static final int fa_sticky_note=0x7f0e00e6;
    public static final int fa_stop=0x7f0e00e7;
    public static final int fa_stop_circle=0x7f0e00e8;
    public static final int fa_sync=0x7f0e00e9;
    public static final int fa_sync_alt=0x7f0e00ea;
    public static final int fa_times=0x7f0e00eb;
    public static final int fa_video=0x7f0e00ec;

    public static final int fa_video_cut=0x7f0e00ed;
    public static final int fa_video_shot_cut=0x7f0e00ee;
    public static final int fa_volume=0x7f0e00ef;
    public static final int fa_zip=0x7f0e00f0;
    public static final int fileCopying=0x7f0e00f1;
    public static final int fileCutting=0x7f0e00f2;
    public static final int fileImage=0x7f0e00f3;
    public static final int fileName=0x7f0e00f4;
    public static final int fileNameCanNotNull=0x7f0e00f5;
    /**
     * "fileNoExist" (0xf6), "file_does_not_exist" (0xfb) and "file_no_exist" (0xfd) are three
     * separate entries with three IDs. Each call site gets only the text stored under the ID it
     * names, so editing one of these strings leaves the other two unchanged.
     */
    public static final int fileNoExist=0x7f0e00f6;
    public static final int fileObserverAddFail=0x7f0e00f7;
    public static final int fileObserverAdded=0x7f0e00f8;
    public static final int fileSize=0x7f0e00f9;
    public static final int fileSuffixHint=0x7f0e00fa;
    public static final int file_does_not_exist=0x7f0e00fb;
    public static final int file_name_no=0x7f0e00fc;
    public static final int file_no_exist=0x7f0e00fd;
    public static final int file_transfer_now=0x7f0e00fe;
    public static final int file_type_apk=0x7f0e00ff;
    public static final int file_type_audio=0x7f0e0100;
    public static final int file_type_file=0x7f0e0101;
    public static final int file_type_folder=0x7f0e0102;
    public static final int file_type_img=0x7f0e0103;
    public static final int file_type_multiple_file=0x7f0e0104;
    public static final int file_type_video=0x7f0e0105;
    public static final int firInstallTime=0x7f0e0106;
    public static final int folderEmpty=0x7f0e0107;
    public static final int folder_not_support_transfer=0x7f0e0108;
    /**
     * The ftp entries run from 0x109 to 0x12b in case-sensitive order. For example,
     * "ftpDownloadFail", "ftpDownloadNotiTitle", "ftpDownloadPlay", "ftpDownloadSucc" and
     * "ftpDownloadTo" all come before "ftpDownloading", because each capital letter there is below
     * 'i' (0x69).
     */
    public static final int ftpAccessServerException=0x7f0e0109;
    public static final int ftpConfirmDeleteInfo=0x7f0e010a;
    public static final int ftpConnFailed=0x7f0e010b;
    public static final int ftpConnect=0x7f0e010c;
    public static final int ftpConnected=0x7f0e010d;
    public static final int ftpConnecting=0x7f0e010e;
    public static final int ftpDeleteFailed=0x7f0e010f;
    public static final int ftpDeleteFileFailed=0x7f0e0110;
    public static final int ftpDeleteTitle=0x7f0e0111;
    public static final int ftpDisconnect=0x7f0e0112;
    public static final int ftpDownload=0x7f0e0113;
    public static final int ftpDownloadFail=0x7f0e0114;
    public static final int ftpDownloadNotiTitle=0x7f0e0115;
    public static final int ftpDownloadPlay=0x7f0e0116;
    public static final int ftpDownloadSucc=0x7f0e0117;
    public static final int ftpDownloadTo=0x7f0e0118;
    public static final int ftpDownloading=0x7f0e0119;
    public static final int ftpInvalidPortNumber=0x7f0e011a;
    public static final int ftpLocation=0x7f0e011b;
    public static final int ftpNoConn=0x7f0e011c;
    public static final int ftpOptTitle=0x7f0e011d;
    public static final int ftpScanQRCode=0x7f0e011e;
    public static final int ftpServerIsRunning=0x7f0e011f;
    public static final int ftpServerNoWifi=0x7f0e0120;
    public static final int ftpServerNotRunning=0x7f0e0121;
    public static final int ftpServerRunning=0x7f0e0122;
    public static final int ftpServerStatus=0x7f0e0123;
    public static final int ftpSetLoginInfo=0x7f0e0124;
    public static final int ftpSetPort=0x7f0e0125;
    public static final int ftpStopConnect=0x7f0e0126;
    public static final int ftpUploadFail=0x7f0e0127;
    public static final int ftpUploadNotiTitle=0x7f0e0128;
    public static final int ftpUploadSucc=0x7f0e0129;
    public static final int ftpUploading=0x7f0e012a;
    public static final int ftpUrlParseFail=0x7f0e012b;
    /**
     * The entries starting "fun_" run from 0x12c to 0x13b. "functions" follows at 0x13c because
     * '_' sorts below 'c'.
     */
    public static final int fun_apk=0x7f0e012c;
    public static final int fun_bluetooth=0x7f0e012d;
    public static final int fun_contacts=0x7f0e012e;
    public static final int fun_disk_analysis=0x7f0e012f;
    public static final int fun_document=0x7f0e0130;
    public static final int fun_download=0x7f0e0131;
    public static final int fun_encrypted=0x7f0e0132;
    public static final int fun_ftp_client=0x7f0e0133;
    public static final int fun_ftp_server=0x7f0e0134;
    public static final int fun_music=0x7f0e0135;
    public static final int fun_pic=0x7f0e0136;
    public static final int fun_screen_cast=0x7f0e0137;
    public static final int fun_video=0x7f0e0138;
    public static final int fun_you_young_note=0x7f0e0139;
    public static final int fun_yys=0x7f0e013a;
    public static final int fun_zip=0x7f0e013b;
    public static final int functions=0x7f0e013c;
    public static final int get_app=0x7f0e013d;
    public static final int get_file_button=0x7f0e013e;
    public static final int get_succ=0x7f0e013f;
    public static final int grant_permission=0x7f0e0140;
    public static final int group_owner_text=0x7f0e0141;

    /**
     * The blank line before this entry again leaves the sequence unbroken: 0x141, then 0x142.
     */
    public static final int hello_world=0x7f0e0142;
    public static final int hisCrnPlayTime=0x7f0e0143;
    public static final int homeDirTitle=0x7f0e0144;
    public static final int i_sub_title=0x7f0e0145;
    public static final int i_title_fun_introduction=0x7f0e0146;
    public static final int i_title_short_introduction=0x7f0e0147;
    public static final int identify_only_single_pic=0x7f0e0148;
    public static final int ignore_path=0x7f0e0149;
    public static final int ignore_select_path=0x7f0e014a;
    public static final int ignore_selected_path=0x7f0e014b;
    /**
     * "imgId" (0x14c) comes before "img_browser_name" (0x14d) because capital 'I' is below '_'.
     * The other image entries then follow in lowercase order up to "img_up_down" at 0x154.
     */
    public static final int imgId=0x7f0e014c;
    public static final int img_browser_name=0x7f0e014d;
    public static final int img_left_right=0x7f0e014e;
    public static final int img_load_fail=0x7f0e014f;
    public static final int img_loading=0x7f0e0150;
    public static final int img_not_exist=0x7f0e0151;
    public static final int img_path_null=0x7f0e0152;
    public static final int img_single=0x7f0e0153;
    public static final int img_up_down=0x7f0e0154;
    public static final int init_chat_info=0x7f0e0155;
    public static final int init_pwd_null=0x7f0e0156;
    public static final int installed_app=0x7f0e0157;
    public static final int internalStorage=0x7f0e0158;
    public static final int ipHint=0x7f0e0159;

    public static final int ipSpellErr=0x7f0e015a;
    public static final int ipTitle=0x7f0e015b;
    public static final int isRootPath=0x7f0e015c;
    public static final int ischecked=0x7f0e015d;
    public static final int item=0x7f0e015e;
    public static final int item_existed=0x7f0e015f;
    public static final int label_detail=0x7f0e0160;
    public static final int label_me=0x7f0e0161;
    public static final int label_peers=0x7f0e0162;
    public static final int lastModified=0x7f0e0163;
    public static final int lastUpdateTime=0x7f0e0164;
    /**
     * The level entries are placed by spelling: fast, fastest, max, standard, store, ultra at
     * 0x165 to 0x16a. Comparing two of these IDs compares only their names, so the IDs carry no
     * ordering other than the alphabetical one.
     */
    public static final int level_fast=0x7f0e0165;
    public static final int level_fastest=0x7f0e0166;
    public static final int level_max=0x7f0e0167;
    public static final int level_standard=0x7f0e0168;
    public static final int level_store=0x7f0e0169;
    public static final int level_ultra=0x7f0e016a;
    public static final int live_folder_name=0x7f0e016b;
    public static final int lock_pwd_confirm=0x7f0e016c;
    public static final int lock_pwd_confirm_failed=0x7f0e016d;
    public static final int lock_pwd_confirm_no_match=0x7f0e016e;
    public static final int lock_pwd_create=0x7f0e016f;
    public static final int lock_pwd_set_succ=0x7f0e0170;
    public static final int lock_pwd_too_short=0x7f0e0171;
    public static final int login=0x7f0e0172;
    public static final int match_ok=0x7f0e0173;
    public static final int match_timeout=0x7f0e0174;
    public static final int menu_add=0x7f0e0175;
    public static final int menu_copy=0x7f0e0176;
    public static final int menu_delete=0x7f0e0177;
    public static final int menu_edit=0x7f0e0178;
    public static final int menu_open=0x7f0e0179;
    public static final int menu_paste=0x7f0e017a;
    public static final int menu_revert=0x7f0e017b;
    public static final int menu_save=0x7f0e017c;
    public static final int model_app=0x7f0e017d;
    public static final int model_face_2_face=0x7f0e017e;
    public static final int moveFail=0x7f0e017f;
    public static final int moveOK=0x7f0e0180;
    public static final int move_file=0x7f0e0181;
    public static final int multiple_files=0x7f0e0182;
    public static final int need_permission=0x7f0e0183;
    public static final int network_file_error=0x7f0e0184;
    public static final int network_server_exception=0x7f0e0185;
    public static final int network_timeout=0x7f0e0186;
    public static final int newFile=0x7f0e0187;
    public static final int newFileNameBeginNumHint=0x7f0e0188;
    public static final int newFileNameHint=0x7f0e0189;
    public static final int newFolder=0x7f0e018a;
    public static final int new_file_title=0x7f0e018b;
    /**
     * "no" (0x18c) and "yes" (0x26b) are far apart because each sits at its own alphabetical
     * position; code that offers both must name both fields explicitly.
     */
    public static final int no=0x7f0e018c;
    public static final int noAppUsable=0x7f0e018d;
    public static final int noPath=0x7f0e018e;
    public static final int noPermission=0x7f0e018f;
    public static final int noReadPermission=0x7f0e0190;
    public static final int noSubPath=0x7f0e0191;
    public static final int no_chat_content=0x7f0e0192;
    public static final int no_current_path=0x7f0e0193;
    public static final int no_file=0x7f0e0194;
    public static final int no_identify_file=0x7f0e0195;
    public static final int no_more_content=0x7f0e0196;
    public static final int no_pre_path=0x7f0e0197;
    public static final int no_qrcode=0x7f0e0198;
    public static final int no_sdcard=0x7f0e0199;
    public static final int no_support_format=0x7f0e019a;
    public static final int notValidZipFile=0x7f0e019b;
    public static final int not_support_format=0x7f0e019c;
    public static final int not_support_gif=0x7f0e019d;
    public static final int note_loading=0x7f0e019e;
    public static final int note_over_size=0x7f0e019f;
    public static final int note_title=0x7f0e01a0;
    public static final int nothing_to_save=0x7f0e01a1;
    public static final int observer_path=0x7f0e01a2;
    public static final int obtained_external_sdcard_permission=0x7f0e01a3;
    public static final int onlySupportSingleFile=0x7f0e01a4;
    public static final int only_single_file=0x7f0e01a5;
    /**
     * "order_asc" and "order_des" are neighbours at 0x1a6 and 0x1a7 only because 'a' sorts before
     * 'd'.
     */
    public static final int order_asc=0x7f0e01a6;
    public static final int order_des=0x7f0e01a7;
    public static final int p2p_available=0x7f0e01a8;
    public static final int p2p_connected=0x7f0e01a9;
    public static final int p2p_failed=0x7f0e01aa;
    public static final int p2p_file_rec=0x7f0e01ab;
    public static final int p2p_file_rec_done=0x7f0e01ac;
    public static final int p2p_file_send=0x7f0e01ad;
    public static final int p2p_file_send_done=0x7f0e01ae;
    public static final int p2p_invited=0x7f0e01af;
    public static final int p2p_off_warning=0x7f0e01b0;
    public static final int p2p_rename_device_title=0x7f0e01b1;
    public static final int p2p_unavailable=0x7f0e01b2;
    public static final int p2p_unknown=0x7f0e01b3;
    public static final int packageName=0x7f0e01b4;
    public static final int passwordTitle=0x7f0e01b5;
    public static final int pasteProgress=0x7f0e01b6;
    public static final int pathImage=0x7f0e01b7;
    public static final int pathName=0x7f0e01b8;
    public static final int pdf_title=0x7f0e01b9;
    public static final int please_granted=0x7f0e01ba;
    public static final int portHint=0x7f0e01bb;
    public static final int portTitle=0x7f0e01bc;
    public static final int press_again=0x7f0e01bd;
    public static final int properties=0x7f0e01be;
    /**
     * Letter case shapes this run too: "propertyFileMD5", "propertyFileName", "propertyFilePath",
     * "propertyFileSHA256", "propertyFileSize". "SHA256" comes before "Size" because 'H' (0x48) is
     * below 'i' (0x69).
     */
    public static final int propertyFileMD5=0x7f0e01bf;
    public static final int propertyFileName=0x7f0e01c0;
    public static final int propertyFilePath=0x7f0e01c1;
    public static final int propertyFileSHA256=0x7f0e01c2;
    public static final int propertyFileSize=0x7f0e01c3;
    public static final int propertyFileType=0x7f0e01c4;
    public static final int propertyResolution=0x7f0e01c5;
    public static final int qr_code_parse_failed=0x7f0e01c6;
    public static final int qr_scan_prompt=0x7f0e01c7;
    public static final int refuse=0x7f0e01c8;
    public static final int regNameHint=0x7f0e01c9;
    public static final int regNameNull=0x7f0e01ca;
    public static final int register=0x7f0e01cb;
    public static final int register_ok=0x7f0e01cc;
    public static final int register_timeout=0x7f0e01cd;
    public static final int renameFileNewNameExist=0x7f0e01ce;
    public static final int renameFileNotExist=0x7f0e01cf;
    public static final int renameFileOthers=0x7f0e01d0;
    public static final int renameFileSame=0x7f0e01d1;
    public static final int rename_device=0x7f0e01d2;
    public static final int rename_files=0x7f0e01d3;
    public static final int resetPwd=0x7f0e01d4;
    public static final int resetPwdSucc=0x7f0e01d5;
    public static final int resolve_edit=0x7f0e01d6;
    public static final int resolve_title=0x7f0e01d7;
    public static final int restart_app_effective=0x7f0e01d8;
    public static final int retPrePath=0x7f0e01d9;
    public static final int rootPath=0x7f0e01da;

    public static final int runBg=0x7f0e01db;
    public static final int safeConn=0x7f0e01dc;
    public static final int sdcardImg=0x7f0e01dd;
    public static final int sdcardPath=0x7f0e01de;
    public static final int sdcardSize=0x7f0e01df;
    public static final int sdcardUsePercent=0x7f0e01e0;
    public static final int searchKeyWord=0x7f0e01e1;
    public static final int search_files_current=0x7f0e01e2;
    public static final int search_files_root=0x7f0e01e3;
    public static final int search_files_switch_current=0x7f0e01e4;
    public static final int search_files_switch_root=0x7f0e01e5;
    public static final int search_finished=0x7f0e01e6;
    public static final int search_include_files=0x7f0e01e7;
    public static final int search_menu_title=0x7f0e01e8;
    public static final int search_result=0x7f0e01e9;
    public static final int search_stop=0x7f0e01ea;
    public static final int searching_files=0x7f0e01eb;
    public static final int selectNum=0x7f0e01ec;
    public static final int select_apps_send=0x7f0e01ed;
    public static final int select_ext_sdcard_root=0x7f0e01ee;
    public static final int select_path=0x7f0e01ef;
    public static final int selectedNoneFile=0x7f0e01f0;
    public static final int setConnAddress=0x7f0e01f1;
    public static final int set_file_observer_level=0x7f0e01f2;
    public static final int set_gesture_password=0x7f0e01f3;
    public static final int set_his_visit_count=0x7f0e01f4;
    public static final int set_theme=0x7f0e01f5;
    public static final int set_theme_custom=0x7f0e01f6;
    public static final int set_theme_random=0x7f0e01f7;
    public static final int settings_about=0x7f0e01f8;
    public static final int settings_cast_model=0x7f0e01f9;
    public static final int settings_click_edit=0x7f0e01fa;
    public static final int settings_custom_path_detect=0x7f0e01fb;
    public static final int settings_debug_model=0x7f0e01fc;
    public static final int settings_debug_model_off=0x7f0e01fd;
    public static final int settings_debug_model_on=0x7f0e01fe;
    public static final int settings_directory_level=0x7f0e01ff;
    public static final int settings_feedback=0x7f0e0200;
    public static final int settings_group_communication=0x7f0e0201;
    public static final int settings_group_communication_content=0x7f0e0202;
    public static final int settings_history_item_count=0x7f0e0203;
    public static final int settings_privacy_policy=0x7f0e0204;
    public static final int settings_receive_file_path=0x7f0e0205;
    public static final int settings_receive_file_path_default=0x7f0e0206;
    public static final int settings_receive_file_path_default_custom=0x7f0e0207;
    public static final int settings_receive_file_path_dynamically=0x7f0e0208;
    /**
     * "settings_reward" at 0x209 comes before its longer variants, which run from
     * "settings_reward_alipay" to "settings_reward_we_chat_title" at 0x212. The whole "settings_"
     * group spans 0x1f8 to 0x21a.
     */
    public static final int settings_reward=0x7f0e0209;
    public static final int settings_reward_alipay=0x7f0e020a;
    public static final int settings_reward_content=0x7f0e020b;
    public static final int settings_reward_go_we_chat=0x7f0e020c;
    public static final int settings_reward_no_alipay_client=0x7f0e020d;
    public static final int settings_reward_no_we_chat_client=0x7f0e020e;
    public static final int settings_reward_prompt=0x7f0e020f;
    public static final int settings_reward_we_chat=0x7f0e0210;
    public static final int settings_reward_we_chat_content=0x7f0e0211;
    public static final int settings_reward_we_chat_title=0x7f0e0212;
    public static final int settings_set_pwd=0x7f0e0213;
    public static final int settings_show_hide_file=0x7f0e0214;
    public static final int settings_show_visit_item=0x7f0e0215;
    public static final int settings_title_about=0x7f0e0216;
    public static final int settings_title_advance=0x7f0e0217;
    public static final int settings_title_custom=0x7f0e0218;
    public static final int settings_title_display=0x7f0e0219;
    public static final int settings_version=0x7f0e021a;
    public static final int shareMyAPP=0x7f0e021b;
    public static final int share_can_not_folder=0x7f0e021c;
    public static final int share_file_server_running=0x7f0e021d;
    public static final int sharing_file=0x7f0e021e;
    /**
     * The shortcut entries with capitalised suffixes run from 0x21f to 0x223, with "Movies" before
     * "Music" because 'o' is below 'u'. "shot_cut_add" follows at 0x224 because "shor" sorts below
     * "shot".
     */
    public static final int short_cut_Android=0x7f0e021f;
    public static final int short_cut_DCIM=0x7f0e0220;
    public static final int short_cut_Movies=0x7f0e0221;
    public static final int short_cut_Music=0x7f0e0222;
    public static final int short_cut_Pictures=0x7f0e0223;
    public static final int shot_cut_add=0x7f0e0224;
    public static final int showPassword=0x7f0e0225;
    public static final int sortbyName=0x7f0e0226;
    public static final int sortbySize=0x7f0e0227;
    public static final int sortbyTime=0x7f0e0228;
    public static final int sortbyType=0x7f0e0229;
    public static final int standardFileFormat=0x7f0e022a;
    public static final int standardVideoFileFormat=0x7f0e022b;
    public static final int startFtpServer=0x7f0e022c;
    public static final int start_search_apk=0x7f0e022d;
    public static final int start_search_doc=0x7f0e022e;
    public static final int start_search_yys=0x7f0e022f;
    public static final int start_search_zip=0x7f0e0230;
    public static final int start_system_settings=0x7f0e0231;
    /**
     * This entry falls between "start_system_settings" and "stopFtpServer" purely by spelling,
     * with "stat" ranking between "star" and "stop". Its prefix gives it no separate range of IDs.
     */
    public static final int status_bar_notification_info_overflow=0x7f0e0232;
    public static final int stopFtpServer=0x7f0e0233;
    public static final int storage_permission=0x7f0e0234;
    public static final int subFileNum=0x7f0e0235;
    public static final int subFileNumShow=0x7f0e0236;
    public static final int sysApps=0x7f0e0237;
    public static final int textCon=0x7f0e0238;
    public static final int text_title=0x7f0e0239;
    public static final int theme=0x7f0e023a;
    public static final int title_create=0x7f0e023b;
    public static final int title_disk_anal=0x7f0e023c;
    public static final int title_edit=0x7f0e023d;
    public static final int title_edit_title=0x7f0e023e;
    public static final int title_face2face_discover=0x7f0e023f;
    public static final int title_ftp_client=0x7f0e0240;
    public static final int title_ftp_server=0x7f0e0241;
    public static final int title_main_page=0x7f0e0242;
    public static final int title_notes_list=0x7f0e0243;
    /**
     * The four section titles hold consecutive IDs from 0x244 to 0x247 because their names differ
     * only in the final digit. The next entry, "title_set_observer_file", continues at 0x248
     * because "sec" sorts below "set".
     */
    public static final int title_section1=0x7f0e0244;
    public static final int title_section2=0x7f0e0245;
    public static final int title_section3=0x7f0e0246;
    public static final int title_section4=0x7f0e0247;

    public static final int title_set_observer_file=0x7f0e0248;
    public static final int title_usb=0x7f0e0249;
    public static final int title_view=0x7f0e024a;
    public static final int title_wel_fragment1=0x7f0e024b;
    public static final int title_wel_fragment2=0x7f0e024c;
    public static final int title_wel_fragment3=0x7f0e024d;
    /**
     * "to" (0x24e) follows every "title_" entry because 'o' is above 'i' at the second character.
     * "total" follows "to" because a name that is a prefix of a longer one comes first.
     */
    public static final int to=0x7f0e024e;
    public static final int total=0x7f0e024f;
    public static final int uncompressErr=0x7f0e0250;
    public static final int uncompressFile=0x7f0e0251;
    public static final int uncompress_max_num=0x7f0e0252;
    public static final int uncompress_to_current_path=0x7f0e0253;

    public static final int unknown_type=0x7f0e0254;
    public static final int unlock_enter_pwd=0x7f0e0255;
    public static final int unlock_err_pwd_too_many_times=0x7f0e0256;
    public static final int unrecognized_file=0x7f0e0257;
    /**
     * "unzipFileNameExist" at 0x258 comes before "unzipFilename" at 0x259: the names match through
     * "unzipFile", and then capital 'N' (0x4e) is below lowercase 'n' (0x6e).
     */
    public static final int unzipFileNameExist=0x7f0e0258;
    public static final int unzipFilename=0x7f0e0259;
    public static final int uri_failed=0x7f0e025a;
    public static final int userApps=0x7f0e025b;
    public static final int usernameTitle=0x7f0e025c;
    public static final int versionCode=0x7f0e025d;
    public static final int versionName=0x7f0e025e;
    /**
     * "videoFileDuration" (0x25f) comes before the "video_" entries because 'F' is below '_'.
     * Those entries run from "video_cast_init" to "video_uri_err" at 0x267.
     */
    public static final int videoFileDuration=0x7f0e025f;
    public static final int video_cast_init=0x7f0e0260;
    public static final int video_cast_oper_guide1=0x7f0e0261;
    public static final int video_cast_oper_guide2=0x7f0e0262;
    public static final int video_cast_oper_guide3=0x7f0e0263;
    public static final int video_cast_stop=0x7f0e0264;
    public static final int video_cast_waiting=0x7f0e0265;
    public static final int video_player=0x7f0e0266;
    public static final int video_uri_err=0x7f0e0267;

    public static final int viewTypeGrid=0x7f0e0268;
    public static final int viewTypeList=0x7f0e0269;
    public static final int wait_a_minute=0x7f0e026a;
    public static final int yes=0x7f0e026b;
    public static final int zipFileNameExist=0x7f0e026c;
    public static final int zip_add_file_to=0x7f0e026d;
    /**
     * Final and highest entry, index 0x26e (622), which is 2131623936 + 622 = 2131624558 in
     * decimal. Indices 0 to 622 give 623 string IDs, all under the single type byte 0x0e.
     */
    public static final int zip_file_encrypted=0x7f0e026e;

}
