/*
 * Collects a zip file name, compression level and optional password for a set of selected paths,
 * then hands them to a background ZipJob. init stores the file list view and paths and installs
 * the buttons, createContentView builds the form from the first path, and the commit handler
 * validates the target name, fills in the ZipJob and starts it. Zip success or failure reaches the
 * file list's UI handler as a message. markHidden is called on each rejected input and markShowing
 * after a job starts.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.device.FileUtils;
import app.device.ZipUtil;
import app.log.LogUtil;
import app.ui.KeyboardUtils;
import app.ui.ToastHelper;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ZipJob;
import listeners.PasswordVisibilityListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class CompressDialog extends BaseDialog
        implements BaseDialog.PositiveClickListener {
    private static String TAG = "CompressDialog";
    private FileListView fileList;
    /**
     * Supplied by init; paths.get(0) is read both for the default name and for the output
     * directory, so the list must hold at least one entry before the content view is built.
     */
    private ArrayList<String> paths;

    private EditText fileNameEdit;
    private Spinner compressLevelSpinner;
    private EditText passwordEdit;

    private ToastHelper toastHelper = new ToastHelper();
    public CompressDialog(Context context) {
        super(context);
    }

    /**
     * 压缩文件名
     * 压缩等级
     * 密码
     */
    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(
                context
        ).inflate(
                R.layout.dialog_compress_files,
                null
        );
        fileNameEdit = view.findViewById(R.id.compressedFileNameET);
        fileNameEdit.setText(
                FileUtils.getFileName(paths.get(0)) + ".zip"
        );
        Editable editable = fileNameEdit.getText();
        // Pre-selects the base name without its extension so typing replaces just that part: for
        // "photos.zip" the selection runs from 0 to 6, and a name with no dot is selected in full.
        Selection.setSelection(
                editable,
                0,
                editable.toString().lastIndexOf(".") == -1 ? editable.toString().length() : editable.toString().lastIndexOf(".")
        );
        KeyboardUtils.showKeyboard(fileNameEdit);
        compressLevelSpinner = view.findViewById(R.id.compressLevelSV);
        compressLevelSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> l, View v, int pos, long id) {
                        TextView viewText = (TextView) v;
                        viewText.setTextColor(Color.BLACK);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Starts on the second entry of the level list; the true flag animates the change.
        compressLevelSpinner.setSelection(1, true);
        passwordEdit =  view.findViewById(R.id.compressPasswordET);
        CheckBox showPasswordCB =  view.findViewById(R.id.showPasswordCB);
        showPasswordCB.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordEdit)
        );
        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Copies the selected paths so the job keeps its own list even if the caller's list is
        // changed later.
        ArrayList<String> files = new ArrayList<>();
        files.addAll(paths);

        String desAbsPath;
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // With a current directory the archive goes beside the first selected path; without one it
        // is placed directly under external storage.
        if(fileList.getCurrentPath() != null) {
            String parentPath = FileUtils.getParentDir(
                    paths.get(0)
            );
            desAbsPath = parentPath + fileNameEdit.getText().toString();
        } else {
            desAbsPath = rootPath + "/" + fileNameEdit.getText().toString();
        }
        LogUtil.debug(TAG, "desAbsPath==" + desAbsPath);

        File file = new File(desAbsPath);
        // Rejects names containing the characters listed in the toast, and names of files that
        // already exist; neither case builds a ZipJob.
        if (!FileUtils.isValidFileName(file.getName())) {
            toastHelper.showLong(
                    context,
                    context.getString(R.string.file_name_no) + "\\ / * : ? | < >"
            );
            markHidden(dialog);
            return;
        } else if (file.exists()) {
            toastHelper.showLong(
                    context,
                    context.getString(R.string.renameFileNewNameExist)
            );
            markHidden(dialog);
            return;
        }

        ZipJob zipJob = new ZipJob(context);
        // Both callbacks post a message to the file list's UI handler, whose what field tells
        // success from interruption; on success the new archive is also passed to
        // FileUtils.scanFile.
        zipJob.setListener(new ZipJob.ZipListener() {
            @Override
            public void onZipSuccess(final String zipFileName) {
                Message msg = fileList.getUiHandler().obtainMessage();
                msg.what = R.id.compress_ok;
                fileList.getUiHandler().sendMessage(msg);
                FileUtils.scanFile(context, zipFileName);
            }

            @Override
            public void onZipError() {
                Message msg = fileList.getUiHandler().obtainMessage();
                msg.what = R.id.interrupted;
                fileList.getUiHandler().sendMessage(msg);
            }
        });

        zipJob.setFiles(files);
        // The spinner's selected item id, cast to int, is translated by ZipUtil into the job's
        // compression level.
        zipJob.setCompressionLevel(ZipUtil.toZipCompressionLevel((int) compressLevelSpinner.getSelectedItemId()));
        zipJob.setPassword(passwordEdit.getText().toString());

        zipJob.setOutputPath(desAbsPath);

        // The source path is the output path in both branches; only the root path differs, coming
        // either from the current path's root or from external storage.
        if (fileList.getCurrentPath() == null) {
            String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            zipJob.setSourcePath(desAbsPath);
            zipJob.setRootPath(rootDir);
        } else {
            zipJob.setSourcePath(desAbsPath);
            zipJob.setRootPath(fileList.getCurrentPath().getRoot().getAbsolutePath());
        }
        zipJob.start();
        // After the job starts, selection in the list is cleared and markShowing is called before
        // the toast that points to the progress notification.
        fileList.setAllUnselected(false);
        markShowing(dialog);
        toastHelper.showLong(
                context,
                context.getString(R.string.check_progress_notification)
        );
    }

    public void init(FileListView fileList, ArrayList<String> paths) {
        this.fileList = fileList;
        this.paths = paths;
        this.setPositiveButton(
                context.getString(R.string.commit),
                this
        );
        this.setNegativeButton(
                context.getString(R.string.cancel),
                new NegativeClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Reads the private mShowing field from the superclass of the dialog's
                            // runtime class, which is Dialog for an AlertDialog, and sets it to
                            // true so dismiss() below treats the dialog as showing; any reflection
                            // failure is only printed, and dismiss still runs.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing"
                            );
                            field.setAccessible(true);
                            field.set(
                                    dialog,
                                    true
                            ); // true表示已显示。
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }
        );
    }
}
