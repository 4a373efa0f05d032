/*
 * Shows the note rename dialog. The rename_note box is prefilled with the current name, and the
 * dialog has positive, negative and neutral buttons that each call the listener given for it. The
 * caller reads the typed name itself.
 */
package note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorlara.notelibrary.R;

/**
 * 笔记的重命名对话框：输入框 rename_note 里预先填好当前名字，三个按钮（确定、取消、删除）。
 */
public class DialogUtils {

    public static void showDialog(Context context, String title, String text,
                                  String positive, DialogInterface.OnClickListener positiveListener,
                                  String negative, DialogInterface.OnClickListener negativeListener,
                                  String neutral, DialogInterface.OnClickListener neutralListener) {
        // Inflated with no parent because AlertDialog attaches the view when setView is used.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename_note, null);
        EditText editText = (EditText) view.findViewById(R.id.rename_note);
        editText.setText(text);
        // AlertDialog closes itself after any button click, so a null listener simply dismisses
        // the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setNeutralButton(neutral, neutralListener)
                .show();
    }
}
