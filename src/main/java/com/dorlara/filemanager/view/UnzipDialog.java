/*
 * Asks either for the folder name to extract into or, in password mode, for an archive password,
 * and on commit starts an ArchiveExtractor. setup must run before the content is built: it stores
 * the list, archive paths and extract listener and adds both buttons. setPasswordMode and
 * setExtractTask are read when the content view is built and on commit. When no extractor was
 * supplied, one is built here that extracts next to the first archive.
 */
package com.dorlara.filemanager.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.device.FileUtils;
import app.ui.KeyboardUtils;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ArchiveExtractor;

import listeners.ButtonEnableTextWatcher;

import java.io.File;
import java.util.ArrayList;

public class UnzipDialog extends BaseDialog implements BaseDialog.PositiveClickListener {
    private FileListView fileList;
    private EditText passwordEdit = null, nameEdit = null;
    private ArchiveExtractor.ExtractListener extractListener;
    private boolean passwordMode = false;
    private ArchiveExtractor extractTask;
    /**
     * Archive paths from setup; the first one names the default folder and gives the target
     * directory.
     */
    private ArrayList<String> paths;

    public UnzipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_uncompress_files, null);
        LinearLayout passwordLL = (LinearLayout) contentView.findViewById(R.id.unzipPWDLL);
        LinearLayout unzipNameLL = (LinearLayout) contentView.findViewById(R.id.unzipNameLL);
        // Password mode hides the name row and shows the password row; the other mode leaves the
        // password row as the layout has it and reads paths.get(0), so it needs a non-empty list.
        if (passwordMode) {
            unzipNameLL.setVisibility(View.GONE);
            passwordLL.setVisibility(View.VISIBLE);
            passwordEdit = (EditText) contentView.findViewById(R.id.unzipPasswordET);
            KeyboardUtils.showKeyboard(passwordEdit);
        } else {
            nameEdit = (EditText) contentView.findViewById(R.id.unzipFileNameET);
            String fileName = FileUtils.getFileNameFromPath(paths.get(0));
            nameEdit.setText(fileName);
            // The cursor goes after the prefilled name so typing appends to it.
            nameEdit.setSelection(nameEdit.getText().toString().length());
            KeyboardUtils.showKeyboard(nameEdit);
        }
        return contentView;
    }

    /*Start the extract method*/
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A supplied extractor is reused as is; otherwise a new one extracts all paths into the
        // first archive's parent, e.g. /sdcard/a for /sdcard/a/x.zip, with external storage as
        // root.
        if(extractTask == null){
            extractTask = new ArchiveExtractor(context);
            extractTask.setFolderName(nameEdit.getText().toString());
            extractTask.setListener(extractListener);
            extractTask.setDesAbsPath(null);
            extractTask.getArchivePaths().addAll(paths);
            extractTask.setDestDir(new File(paths.get(0)).getParent());//parent dir
            extractTask.setArchiveRoot(Environment.getExternalStorageDirectory().getAbsolutePath());//the sd card
        }

        // passwordEdit is assigned only when the password form is built, and it then stays set on
        // this instance, so the password is applied on every later commit.
        if (passwordEdit != null) {
            String password = passwordEdit.getText().toString();
            extractTask.setPassword(password);
        }
        extractTask.extract();
        // The selection is cleared right after extract() returns.
        fileList.getListener().onAllSelectionChanged(false);
        fileList.setAllUnselected(false);
    }

    public void setup(FileListView fileList, ArrayList<String> paths, ArchiveExtractor.ExtractListener extractListener) {
        this.fileList = fileList;
        this.paths = paths;
        this.extractListener = extractListener;
        setPositiveButton(context.getString(R.string.commit), this);
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Does nothing outside password mode; otherwise the positive button starts disabled and is
     * handed to a ButtonEnableTextWatcher attached to the password field.
     */
    public void enableOkWhenInput() {
        if (passwordEdit != null) {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setEnabled(false);//default does not enable
            // input change will be watch
            passwordEdit.addTextChangedListener(new ButtonEnableTextWatcher(button));
        }
    }

    public void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
    }

    public void setExtractTask(ArchiveExtractor extractTask) {
        this.extractTask = extractTask;
    }
}
