package app.contract;

import android.app.Activity;
import android.content.Context;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.view.FileListView;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件浏览页的各项文件操作（菜单、弹出菜单、点开文件），由 FileMenuActions 实现。
 */
public interface FileActionHandler {

    /** 搜索：在 searchPath 下按关键字查找 */
    void startBackgroundTask(FileListView connection, String keyword, String searchPath, boolean suffixMatch);

    /** 解压（点开压缩包） */
    void editSingleFile(Context context, FileListView connection, ArrayList<String> files);

    /** 解锁 .yys 文件 */
    void unlockFile(Context context, FileListView connection, File file);

    /** 新建文件或文件夹 */
    void createNewFile(Context context, FileListView connection);

    /** 取消复制/剪切 */
    void cancelClipboard(FileListView connection);

    /** 剪切 */
    void cutSelection(FileListView connection);

    /** 粘贴剪切的文件（移动） */
    void pasteFiles(FileListView connection);

    /** 粘贴复制的文件 */
    void copyOrCutFiles(Context context, FileListView connection);

    /** 复制 */
    void copySelection(FileListView connection);

    /** 删除 */
    void deleteFiles(Context context, FileListView connection);

    /** 重命名 */
    void showMoreOptions(Context context, FileListView connection);

    /** 加密为 .yys */
    void lockAndCopyFile(Context context, FileListView connection);

    /** 属性 */
    void showProperties(Context context, FileListView connection);

    /** 排序 */
    void showSortDialog(Context context, FileListView connection);

    /** 列表/网格视图 */
    void changeViewStyle(Activity activity, FileListView connection);

    /** 面对面发送 */
    void sendSelectedFiles(MainActivity activity, FileListView connection, String path);

    /** 打开所在文件夹 */
    void openContainingFolder(MainActivity activity, FileListView connection);

    /** 投屏 */
    void startTinyServer(MainActivity activity, FileListView connection);

    /** 分享 */
    void shareFiles(Context context, FileListView connection);

    /** 二维码分享文件 */
    void shareViaServer(MainActivity activity, FileListView connection);

    /** 识别图片中的二维码 */
    void scanQrCode(MainActivity activity, FileListView connection);

    /** 压缩 */
    void compressFiles(Context context, FileListView connection);

    /** 解压到选择的文件夹 */
    void moveFiles(Context context, FileListView connection);
}
