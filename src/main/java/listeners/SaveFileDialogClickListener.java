/*
 * Click handler for the dialog that picks where received files are saved; it reports the choice
 * back to Face2FaceFragment through returnSaveFilePath. Any button other than positive or negative
 * is ignored.
 */
package listeners;

import android.content.DialogInterface;

import com.dorlara.filemanager.bean.FileTreeNode;
import com.dorlara.filemanager.fragment.Face2FaceFragment;
import com.dorlara.filemanager.view.FileListView;

/**
 * 接收文件保存路径选择对话框：确定返回当前目录，取消返回空路径（取消接收）
 */
public class SaveFileDialogClickListener implements DialogInterface.OnClickListener {
    private Face2FaceFragment fragment;
    private FileListView fileList;

    public SaveFileDialogClickListener(Face2FaceFragment fragment, FileListView fileList) {
        this.fragment = fragment;
        this.fileList = fileList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // If no folder is open in the list, the list's root path is returned instead.
            FileTreeNode current = fileList.getCurrentPath();
            fragment.returnSaveFilePath((current == null ? fileList.getRootPath() : current).getAbsolutePath());
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // An empty path tells the fragment that receiving was cancelled.
            fragment.returnSaveFilePath("");
        }
    }
}
