/*
 * Passes the activity and title unchanged to FileSelectDialog.
 */
package app.ui;

import android.app.Activity;

import com.dorlara.filemanager.view.FileSelectDialog;

public class TitledActivityDialog extends FileSelectDialog {
    public TitledActivityDialog(Activity activity, String title) {
        super(activity, title);
    }
}
