/*
 * Shows a delete prompt for one path, with only a cancel button set here; setPath must be called
 * before the content view is built, because the prompt text is read from path at that time.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorlara.filemanager.R;

public class FileObserverDeleteDialog extends BaseDialog {

    private String path;

    public FileObserverDeleteDialog(final Context context) {
        super(context);

        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    protected View createContentView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_file_observer_delete, null);
        TextView pathContentView = (TextView) v.findViewById(R.id.pathContentTV);
        // A null path would appear as "null" in the prompt.
        pathContentView.setText(context.getString(R.string.deletePromptInfos) + "\n "+ path + " ?");
        return v;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
