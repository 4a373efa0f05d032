/*
 * Offers contact import and export through one dialog whose radio group picks JSON or VCF.
 * initButtons routes both buttons to the same onClick, which reads the selected format, asks for
 * the needed permissions and opens a file picker, for a directory on export and a file on import.
 * The picker's callback starts a worker thread that calls Contacts.ContactsTransfer, and the
 * result is shown as a toast on the UI thread. A successful export also opens the new file in the
 * main activity's file list.
 */
package com.dorlara.filemanager.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import app.device.DateFormatter;
import app.log.LogUtil;
import app.ui.ToastHelper;
import app.ui.TitledActivityDialog;

import com.dorlara.common.PermissionManager;
import com.dorlara.contactslibrary.Contacts;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

import java.util.Date;

public class ContactsDialog extends BaseDialog
        implements RadioGroup.OnCheckedChangeListener,
        BaseDialog.PositiveClickListener, BaseDialog.NegativeClickListener {
    private static String TAG = "ContactsDialog";
    private RadioGroup fileTypeGroup;
    /**
     * Kept as an Activity for permission requests, string lookups and runOnUiThread; export
     * success casts it to MainActivity, so it must be one there.
     */
    private Activity activity;
    private ToastHelper toastHelper;

    public ContactsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.toastHelper = new ToastHelper();
    }

    @Override
    public void showWithTitle(String title, int resourceID) throws Exception {
        super.showWithTitle(title, resourceID);
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(
                context
        ).inflate(
                R.layout.dialog_contacts,
                null
        );
        fileTypeGroup = view.findViewById(R.id.fileTypeRG);
        fileTypeGroup.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.debug(TAG, "which==" + which);

        // Stays -1 when neither radio button is checked; export then writes a .vcf name because
        // only the JSON constant selects .json, and the -1 is passed on to the transfer call.
        int fileFormat = -1;

        int checkedId = fileTypeGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.jsonRB) {
            fileFormat = Contacts.CONTACTS_FILE_TYPE_JSON;
            LogUtil.debug(TAG, "jsonRB ==");
        } else if (checkedId == R.id.vcfRB) {
            fileFormat = Contacts.CONTACTS_FILE_TYPE_VCF;
            LogUtil.debug(TAG, "vcfRB==");
        }

        // The negative button is export and the positive is import, as set in initButtons; other
        // values of which fall through with no action.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Export needs to read contacts and access storage; if requestPermission returns
                // false, nothing further happens in this click.
                if (PermissionManager.getInstance().requestPermission(
                        ContactsDialog.this.activity,
                        new String[]{
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }
                )) {
                    // A TitledActivityDialog serves as the picker here; the path it returns is
                    // used as the export directory.
                    final FileSelectDialog fileSelectDialog = new TitledActivityDialog(
                            activity,
                            Environment.getExternalStorageDirectory().getPath()
                    );
                    // Copied to a final local because the anonymous callback can only capture
                    // effectively final variables, and fileFormat is reassigned above.
                    final int formatType = fileFormat;
                    fileSelectDialog.setSelectCallback(
                            new FileSelectDialog.FileSelectCallback() {
                                @Override
                                public void onSelected(String dirPath) {
                                    startExport(dirPath, formatType);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }
                    );
                    fileSelectDialog.show3();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Import needs write access to contacts plus storage access, mirroring the export
                // check.
                if (PermissionManager.getInstance().requestPermission(
                        activity,
                        new String[]{
                                Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }
                )) {
                    // The path picked here goes to startImport as the file to read.
                    final FileSelectDialog fileSelectDialog = new FileSelectDialog(
                            activity,
                            Environment.getExternalStorageDirectory().getPath(),
                            false
                    );
                    final int formatType = fileFormat;
                    fileSelectDialog.setSelectCallback(
                            new FileSelectDialog.FileSelectCallback() {
                                @Override
                                public void onSelected(String filePath) {
                                    startImport(filePath, formatType);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }
                    );
                    fileSelectDialog.show3();
                }
                break;
        }
    }

    /**
     * Must be called before showing; both buttons register this dialog as listener, so onClick
     * tells them apart only by which.
     */
    public void initButtons() {
        this.setPositiveButton(
                activity.getString(R.string.contacts_import),
                ContactsDialog.this
        );
        this.setNegativeButton(
                activity.getString(R.string.contacts_export),
                ContactsDialog.this
        );
    }

    /**
     * 开始导出
     * @param dirPath 目录路径
     * @param fileFormat 文件格式
     */
    private void startExport(final String dirPath, final int fileFormat) {
        // The start toast is shown on the calling thread before the worker begins.
        toastHelper.showLong(
                activity,
                activity.getString(R.string.contacts_export_started)
        );
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The name joins the directory, the localized contacts label, a timestamp
                        // and the extension; for JSON this gives dirPath + "/" + label + stamp +
                        // ".json".
                        final String fullFilePath = dirPath + "/" + activity.getResources().getString(R.string.contacts) + DateFormatter.formatDateTimeForFile(
                                new Date()
                        ) + (fileFormat == Contacts.CONTACTS_FILE_TYPE_JSON ? ".json" : ".vcf");
                        final boolean success = Contacts.ContactsTransfer.exportContacts(
                                ContactsDialog.this.context,
                                fullFilePath,
                                fileFormat
                        );
                        // Results are posted back with runOnUiThread because toasts and the file
                        // list must be touched on the main thread.
                        activity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the main activity opens the exported file
                                        // with external storage as the root, and then the done
                                        // toast shows.
                                        if (success) {
                                            ((MainActivity)activity).openFileList(
                                                    fullFilePath,
                                                    Environment.getExternalStorageDirectory().getAbsolutePath(
                                                    )
                                            );
                                            toastHelper.showLong(
                                                    activity,
                                                    activity.getString(R.string.contacts_export_done)
                                            );
                                        } else {
                                            toastHelper.showLong(
                                                    activity,
                                                    activity.getString(R.string.contacts_export_failed)
                                            );
                                        }
                                    }
                                }
                        );
                    }
                }
        ).start();
    }

    /**
     * 开始导入
     * @param filePath json文件或vcf文件路径
     * @param fileFormat 文件格式
     */
    private void startImport(final String filePath, final int fileFormat) {
        toastHelper.showLong(
                activity,
                activity.getString(R.string.contacts_import_started)
        );
        // The catch only covers creating and starting the thread; the import outcome arrives
        // through the boolean returned by importContacts.
        try {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs off the main thread; the result toast is posted to the UI thread.
                            final boolean success = Contacts.ContactsTransfer.importContacts(
                                    activity,
                                    filePath,
                                    fileFormat
                            );
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // One toast reports either result, chosen by the success flag.
                                    toastHelper.showLong(
                                            activity,
                                            activity.getString(success ? R.string.contacts_import_done : R.string.contacts_import_failed)
                                    );
                                }
                            });
                        }
                    }
            ).start();
        } catch (Exception e) {
            toastHelper.showLong(
                    activity,
                    activity.getString(R.string.contacts_import_failed)
            );
            e.printStackTrace();
        }
    }
}
