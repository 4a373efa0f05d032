/*
 * Drives archive extraction for the selected files of a FileListView. start checks the selection,
 * asks for a destination folder in a FileSelectDialog rooted at the first storage path, and on
 * confirm builds an ArchiveExtractor and starts it. Extractor events come back through one shared
 * listener: results and errors go to the list's UI handler as messages, toasts are posted to the
 * UI thread, and onStart reopens an UnzipDialog in password mode that reuses the extractor kept in
 * extractTask.
 */
package com.dorlara.filemanager.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import app.device.ArchiveFormats;
import app.ui.ToastHelper;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.ArchiveExtractor;
import com.dorlara.filemanager.bean.FileInfo2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*解压控制器*/
public class UnzipController {
    private UnzipDialog unzipDialog;
    private FileListView fileList;
    private Context context;
    private Activity activity;
    private ToastHelper toaster;
    private boolean finished;
    /**
     * Set by the destination dialog's confirm; startUnzip hands it to UnzipDialog so a password
     * retry continues with the same extractor.
     */
    private ArchiveExtractor extractTask;

    /**
     * Shared by every extractor this controller or its UnzipDialog creates.
     */
    private ArchiveExtractor.ExtractListener extractListener = new ArchiveExtractor.ExtractListener() {
        @Override
        public void onExtracted(String location) {
            // After reporting the location, the list's selection is cleared.
            toaster.showLong(context, fileList.getContext().getString(R.string.unzipFileNameExist) + " " + location);
            fileList.getListener().onAllSelectionChanged(false);
            fileList.setAllUnselected(false);
        }

        @Override
        public void onError() {
            // Errors and completion are reported as messages with ids interrupted_unzip and
            // extract_ok to the list's UI handler rather than by touching views here.
            Message message = fileList.getUiHandler().obtainMessage();
            message.what = R.id.interrupted_unzip;
            fileList.getUiHandler().sendMessage(message);
        }

        @Override
        public void onStart() {
            // When a password is needed the dialog is shown again with null paths, which switches
            // it to password mode.
            finished = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        startUnzip(fileList, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onProgress() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper toast = new ToastHelper();
                    toast.showLong(context,context.getString(R.string.check_progress_notification));
                }
            });
        }

        @Override
        public void onCancel() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastHelper toast = new ToastHelper();
                    toast.showLong(context,context.getString(R.string.notValidZipFile));
                }
            });
        }

        @Override
        public void onFinish() {
            Message message = fileList.getUiHandler().obtainMessage();
            message.what = R.id.extract_ok;
            fileList.getUiHandler().sendMessage(message);
        }
    };

    public UnzipController(Activity context) {
        this.context = context;
        this.activity = context;
        toaster = new ToastHelper();
    }

    /**
     * Creates the dialog on the first call only, so the paths and listener from that call stay for
     * later calls.
     */
    public void startUnzip(FileListView fileList, ArrayList<String> selectedPaths) throws Exception {
        this.fileList = fileList;
        if(unzipDialog == null){
            unzipDialog = new UnzipDialog(fileList.getActivity());
            unzipDialog.setup(fileList, selectedPaths, extractListener);
        }
        // May pass null; UnzipDialog then builds its own extractor from its paths on confirm.
        unzipDialog.setExtractTask(extractTask);
        if (selectedPaths == null) {
            unzipDialog.setPasswordMode(true);
        }
        unzipDialog.showWithTitle(context.getString(R.string.uncompress_to_current_path), R.drawable.ic_launcher);
        // Runs after showing so the positive button exists; it only acts in password mode.
        unzipDialog.enableOkWhenInput();
    }

    public void start(final FileListView fileList) {
        this.fileList = fileList;
        //限制压缩包文件个数
        List<String> selectedPath = fileList.getSelectedPaths();
        // At most five archives per run; e.g. six selected files show a toast and stop.
        if(selectedPath.size() > 5){
            toaster.showShort(context, context.getString(R.string.uncompress_max_num));
            return;
        }
        // Stays null if listing storage paths throws, and the select dialog is then built with a
        // null root.
        String rootPath = null;
        try {
            List<String> supportList = ArchiveFormats.listStoragePaths(fileList.getContext());
            rootPath = supportList.get(0);
        }catch (IOException e){
            e.printStackTrace();
        }
        // The protected constructor enables selection, so the positive button is present.
        final FileSelectDialog selectDialog = new FileSelectDialog(fileList.getActivity(), rootPath);
        selectDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case Dialog.BUTTON_POSITIVE:

                        FileInfo2 fileInfo = selectDialog.getFileList().getCurrentPath();
                        extractTask = new ArchiveExtractor(context);
                        extractTask.setListener(extractListener);
                        // desAbsPath gets the folder chosen in the dialog, while destDir gets the
                        // folder the main list currently shows.
                        extractTask.setDesAbsPath(fileInfo.getAbsolutePath());
                        extractTask.getArchivePaths().addAll(fileList.getSelectedPaths());//selected
                        extractTask.setDestDir(fileList.getCurrentPath().getAbsolutePath());//fileList currentPath
                        extractTask.setArchiveRoot(fileList.getRootPath().getAbsolutePath());
                        extractTask.extract();
                        // The selection is cleared on both confirm and cancel.
                        fileList.getListener().onAllSelectionChanged(false);
                        fileList.setAllUnselected(false);
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        fileList.getListener().onAllSelectionChanged(false);
                        fileList.setAllUnselected(false);

                        break;
                    default:
                        break;
                }
            }
        });
        selectDialog.show3();
    }
}
