/*
 * Builds the feature grid for the main page and reacts to taps on it. The constructor fills
 * parallel arrays with one slot per feature, and buildItems turns each slot into a FunctionItem.
 * onItemClick receives that same slot index as position and dispatches it through a switch to a
 * media list, a contacts dialog or another activity. Each tap first goes through the activity's
 * storage permission check, and a granted request replays the tap.
 */
package com.dorlara.filemanager.bean;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dorlara.common.PermissionManager;
import com.dorlara.fileTransfer.ftp.client.FTPClientActivity;
import com.dorlara.fileTransfer.ftp.server.FtpServerActivity;
import com.dorlara.filemanager.DiskAnalysisActivity;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.NoteListActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;
import com.dorlara.filemanager.view.ContactsDialog;
import com.dorlara.tinyServer.TinyServerActivity;

import java.util.ArrayList;
import java.util.List;

import adapter.FunGridAdapter;
import app.device.MediaCounter;

/**
 * 功能菜单构建器
 * <p>
 * 定义各功能项的图标、标题、颜色、点击事件等，
 * 并处理功能项的点击。
 */
public class FunctionMenu implements FunGridAdapter.FunItemClickListener {

    /**
     * The same object is also stored as context; activity is kept for the calls only MainActivity
     * offers, such as storageRequest and openMediaFileList.
     */
    private MainActivity activity;          // 主活动，用于跳转和权限检查
    private Context context;                // 上下文

    /**
     * titles, colors, counts, icons and glyphIds are parallel: index i of each describes one
     * feature. buildItems loops to titles.length and reads every other array at i, so each must
     * have at least as many entries, and the switch in onItemClick assumes the same order.
     */
    private String[] titles;                // 菜单项标题
    private int[] colors;                   // 背景色（ResourceId）
    /**
     * Only indexes 0 to 2 hold real counts; the rest are 0, which buildItems treats as no count.
     */
    private int[] counts;                   // 媒体文件计数
    private int[] icons;                    // 图标资源 ID（位图）
    /**
     * A value of -1 marks a feature with no glyph; buildItems then sets an empty description
     * instead of looking up a string.
     */
    private int[] glyphIds;                 // FontAwesome 字形 ID（-1 表示不用字形）

    /**
     * 构造函数
     *
     * @param activity 主活动引用
     * @param fragment 主页 Fragment 引用（当前未使用）
     */
    public FunctionMenu(MainActivity activity, MainPageFragment fragment) {
        this.activity = activity;
        this.context = activity;
        // Runs in the constructor, so the arrays are ready before buildItems can be called and the
        // media counts are taken only once.
        initItems();
    }

    /**
     * 初始化所有功能项数据（标题、颜色、计数、图标）
     */
    private void initItems() {
        // 结果未使用
        context.getString(R.string.imgId);
        context.getString(R.string.textCon);

        // The order here fixes each feature's position in the grid and therefore its case number
        // in onItemClick.
        titles = new String[]{
                context.getString(R.string.fun_video),           // 视频
                context.getString(R.string.fun_music),           // 音乐
                context.getString(R.string.fun_pic),             // 图片
                context.getString(R.string.fun_contacts),        // 通讯录
                context.getString(R.string.fun_ftp_server),      // FTP 服务器
                context.getString(R.string.fun_ftp_client),      // FTP 客户端
                context.getString(R.string.fun_disk_analysis),   // 磁盘分析
                context.getString(R.string.fun_encrypted),       // 加密文件
                context.getString(R.string.fun_apk),             // APK
                context.getString(R.string.fun_screen_cast),     // 投屏
                context.getString(R.string.fun_document),        // 文档
                context.getString(R.string.fun_zip),             // 压缩文件
                context.getString(R.string.fun_you_young_note)   // 笔记
        };

        // Color resource ids, passed unchanged to FunctionItem.setColor rather than resolved to
        // color values.
        colors = new int[]{
                R.color.colorPrimary20,  // 视频
                R.color.colorPrimary21,  // 音乐
                R.color.colorPrimary22,  // 图片
                R.color.colorPrimary23,  // 通讯录
                R.color.colorPrimary24,  // FTP 服务器
                R.color.colorPrimary25,  // FTP 客户端
                R.color.colorPrimary26,  // 磁盘分析
                R.color.colorPrimary27,  // 加密文件
                R.color.colorPrimary28,  // APK
                R.color.colorPrimary19,  // 投屏
                R.color.colorPrimary18,  // 文档
                R.color.colorPrimary17,  // 压缩
                R.color.colorAccent15    // 笔记
        };

        // 媒体文件计数（0 表示不显示计数）
        counts = new int[]{MediaCounter.countVideos(context), 
                MediaCounter.countMusicFiles(context), 
                MediaCounter.countImages(context),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // 图标资源
        icons = new int[]{
                R.mipmap.video_main_page,        // 视频
                R.mipmap.audio_main_page,        // 音乐
                R.mipmap.pic_main_page,          // 图片
                R.mipmap.contacts_main_page,     // 通讯录
                R.mipmap.ftp_server_main_page,   // FTP 服务器
                R.mipmap.ftp_client_main_page,   // FTP 客户端
                R.mipmap.disk_analysis_main_page,// 磁盘分析
                R.mipmap.encrypt_main_page,      // 加密文件
                R.mipmap.apk,                    // APK
                R.mipmap.screen_cast,            // 投屏
                R.mipmap.doc_main_page,          // 文档
                R.drawable.file_format_zip,      // 压缩文件
                R.mipmap.notebook_logo           // 笔记
        };

        // FontAwesome 字形 ID（-1 表示用图标）
        glyphIds = new int[]{
                R.string.fa_play,           // 视频
                R.string.fa_music,          // 音乐
                R.string.fa_image,          // 图片
                R.string.fa_address_card,   // 通讯录
                R.string.fa_server,         // FTP 服务器
                R.string.fa_client,         // FTP 客户端
                R.string.fa_bar,            // 磁盘分析
                R.string.fa_lock,           // 加密文件
                -1,                         // APK（用图标）
                -1,                         // 投屏（用图标）
                R.string.fa_file,           // 文档
                R.string.fa_zip,            // 压缩文件
                R.string.fa_sticky_note     // 笔记
        };
    }

    /**
     * 构建功能项列表
     *
     * @return FunctionItem 列表
     */
    public List<FunctionItem> buildItems() {
        // A fresh list and fresh items are built on every call, but the counts are not refreshed.
        List<FunctionItem> items = new ArrayList<FunctionItem>();
        for (int i = 0; i < titles.length; i++) {
            FunctionItem fi = new FunctionItem();
            fi.setColor(colors[i]);
            // Every item gets its drawable, whether or not it also has a glyph.
            fi.setIcon(context.getDrawable(icons[i]));
            if (glyphIds[i] != -1) {
                fi.setDescription(context.getString(glyphIds[i])); // 字形图标
            } else {
                fi.setDescription("");                             // 图标方式
            }
            // 带计数的标题：titles[i] + "\n(count)"
            fi.setTitle(counts[i] > 0 ? titles[i] + "\n" + "(" + counts[i] + ")" : titles[i]);
            // By now the title carries the count: counts[2] = 40 yields the picture label, a line
            // break and "(40)", while a count of 0 leaves the label bare.
            items.add(fi);
        }
        return items;
    }

        /**
     * 处理功能项点击事件
     * <p>
     * 每个功能项的点击行为：
     * 0: 视频 → mediaFileVideo 列表
     * 1: 音乐 → mediaFileMusic 列表
     * 2: 图片 → mediaFilePic 列表
     * 3: 通讯录 → ContactsDialog
     * 4: FTP 服务器 → FtpServerActivity
     * 5: FTP 客户端 → FTPClientActivity
     * 6: 磁盘分析 → DiskAnalysisActivity
     * 7: 加密文件 → youYoungSecret 列表
     * 8: APK → APK 列表
     * 9: 投屏 → TinyServerActivity
     * 10: 文档 → document 列表
     * 11: 压缩文件 → archive 列表
     * 12: 笔记 → NoteListActivity
     *
     * @param view     点击的 View
     * @param position 项索引
     */
    @Override
    public void onItemClick(View view, final int position) {
        // 先检查存储权限（授予后回调时递归调用自身）
        if (!activity.storageRequest(new PermissionManager.PermissionCallback() {
            // Only reached through the storageRequest callback; it calls storageGranted and then
            // replays the click with the same view and position.
            @Override
            public void onPermissionGranted() {
                activity.storageGranted(); // 执行存储权限申请后的回调
                // The replay passes through storageRequest again, so the switch runs only once
                // that call returns true.
                FunctionMenu.this.onItemClick(view, position); // 重新调用自身进入正常逻辑
            }
        })) {
            // A false result from storageRequest ends this click; any later action comes from the
            // callback above.
            return; // 权限未授予，等待回调
        }
        // position is the index from buildItems, so case numbers follow the array order set in
        // initItems.
        switch (position) {
            case 0: // 视频
                // These string keys are passed as they are to openMediaFileList; cases 7, 8, 10
                // and 11 use the same call with other keys.
                activity.openMediaFileList("mediaFileVideo");
                break;
            case 1: // 音乐
                activity.openMediaFileList("mediaFileMusic");
                break;
            case 2: // 图片
                activity.openMediaFileList("mediaFilePic");
                break;
            case 3: // 通讯录
                // Any exception while building or showing the dialog is printed and dropped, so
                // the click simply does nothing visible.
                try {
                    ContactsDialog contactsDialog = new ContactsDialog(activity);
                    contactsDialog.initButtons();
                    contactsDialog.showWithTitle(activity.getResources().getString(R.string.contacts), R.drawable.ic_launcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4: // FTP 服务器
                Intent ftpServerIntent = new Intent(activity, FtpServerActivity.class);
                activity.startActivity(ftpServerIntent);
                break;
            case 5: // FTP 客户端
                Intent ftpClientIntent = new Intent(activity, FTPClientActivity.class);
                activity.startActivity(ftpClientIntent);
                break;
            case 6: // 磁盘分析
                Intent intent = new Intent(activity, DiskAnalysisActivity.class);
                // The absolute path of the external storage root goes to DiskAnalysisActivity
                // under the "analPath" extra.
                String sDStatePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                intent.putExtra("analPath", sDStatePath);
                activity.startActivity(intent);
                break;
            case 7: // 加密文件
                // The toast is shown before the list is opened, in each of the four search-style
                // cases.
                activity.showToastLong(activity.getString(R.string.start_search_yys));
                activity.openMediaFileList("youYoungSecret");
                break;
            case 8: // APK
                activity.showToastLong(activity.getString(R.string.start_search_apk));
                activity.openMediaFileList("APK");
                break;
            case 9: // 投屏
                activity.startActivity(new Intent(activity, TinyServerActivity.class));
                break;
            case 10: // 文档
                activity.showToastLong(activity.getString(R.string.start_search_doc));
                activity.openMediaFileList("document");
                break;
            case 11: // 压缩文件
                activity.showToastLong(activity.getString(R.string.start_search_zip));
                activity.openMediaFileList("archive");
                break;
            case 12: // 笔记
                Intent apIntent = new Intent(activity, NoteListActivity.class);
                activity.startActivity(apIntent);
                break;
            // Positions outside 0 to 12 are ignored.
            default:
                break;
        }
    }
}
