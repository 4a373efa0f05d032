/*
 * Shows a one-off AlertDialog with the app icon, the given message and one button.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.dorlara.filemanager.R;

/**
 * 只显示一条消息的对话框（例如"正在搜索"），一个确定按钮。
 */
public class CopyFilesDialog {

    public void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.commit), null)
                .show();
    }
}
