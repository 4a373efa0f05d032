/*
 * Handles the password entered in the unlock dialog by decrypting the file into its parent folder
 * with DecryptTask. Its package-visible fields hold the target and the list view, and
 * RefreshOnFinishListener reads connection from them to refresh the list once decryption
 * completes.
 */
package app.fileaction;

import android.content.Context;
import android.os.Environment;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileListView;
import com.dorlara.filemanager.view.GesturePasswordDialog;

import app.device.FileUtils;
import app.task.DecryptTask;
import app.ui.ToastHelper;

import java.io.File;

 class PasswordEntryCallback implements GesturePasswordDialog.GesturePasswordCallback {
    final File file;
    final FileListView connection;
    final Context context;
    final ToastHelper toastHelper;

     PasswordEntryCallback(FileMenuActions fileMenuActions, File file, FileListView connection, Context context, ToastHelper toastHelper) {
        this.file = file;
        this.connection = connection;
        this.context = context;
        this.toastHelper = toastHelper;
    }

    @Override
    public void onPasswordEntered(String password) {

        String parentPath = file.getParent();//文件路径
        //解密后的文件
        String encryptedFileName = parentPath
                + File.separator
                + FileUtils.convertFileName(file
                .getName());

        // DecryptTask's root argument is the current path's root. When the list has no current
        // path, the external storage directory is used instead.
        final DecryptTask decodeTask = new DecryptTask(context, file,
                parentPath, encryptedFileName, connection.getCurrentPath() == null ? Environment
                .getExternalStorageDirectory().getPath() : connection
                .getCurrentPath().getRoot().getPath(), password);
        //完成后刷新当前路径
        decodeTask.setListener(new RefreshOnFinishListener(this));
        decodeTask.start();
        toastHelper.showLong(context, context.getString(R.string.check_progress_notification));

    }

    @Override
    public void onCancel() {

    }
}
