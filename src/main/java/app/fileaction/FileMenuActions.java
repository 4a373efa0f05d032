/*
 * Carries out the file manager's menu commands on a FileListView. Each command reads the view's
 * selection or current path, then opens a dialog, starts a background task, launches an activity,
 * or sends a broadcast, and most commands finish by clearing the selection. Two lists on the view
 * hold the shared state: getSelectedPaths is the live selection, and getSelectedFolders acts as a
 * clipboard that copy and cut fill and that paste reads. The view's isAllSelected flag marks that
 * clipboard as a cut rather than a copy. Encrypting and decrypting use one gesture password stored
 * through SettingsUtil, and both refresh the list by posting refresh_current_path to the view's UI
 * handler when the task completes.
 */
package app.fileaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import app.contract.FileActionHandler;
import app.device.BitmapUtils;
import app.device.FileShareUtils;
import app.device.FileUtils;
import app.device.SettingsUtil;
import app.log.LogUtil;
import app.provider.FileUriHelper;
import storage.StorageUtils;
import app.task.BaseProgressTask;
import app.task.EncryptTask;
import app.task.SearchTask;
import app.ui.ToastHelper;

import com.google.zxing.Result;

import qrscan.QrScanner;

import product.AddressBookParser;
import product.IsbnParser;
import product.ProductParser;
import product.UriParser;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;

import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.broadcast.MainActivityBroadcastReceiver;
import com.dorlara.filemanager.view.CompressDialog;
import com.dorlara.filemanager.view.CopyFilesDialog;
import com.dorlara.filemanager.view.CreateFileDialog;
import com.dorlara.filemanager.view.DeleteFileDialog;
import com.dorlara.filemanager.view.FileListView;
import com.dorlara.filemanager.view.GesturePasswordDialog;
import com.dorlara.filemanager.view.MoveFilesDialog;
import com.dorlara.filemanager.view.PasteFilesDialog2;
import com.dorlara.filemanager.view.PropertyDialog;
import com.dorlara.filemanager.view.RenameDialog;
import com.dorlara.filemanager.view.SortDialog;
import com.dorlara.filemanager.view.UnzipController;
import com.dorlara.filemanager.view.ViewTypeDialog;
import com.dorlara.tinyServer.FileShareServerActivity;
import com.dorlara.tinyServer.TinyServerActivity;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 支持多选的菜单操作
 */
public class FileMenuActions implements FileActionHandler {


    /**
     * Builds the hidden encrypted target next to the source and runs EncryptTask. For example,
     * with parentPath "/sdcard/docs", if convertFileName returns "X" the target is
     * "/sdcard/docs/.X.yys". On completion the listener posts refresh_current_path, so the new
     * hidden file appears in the list once the task reports it is done.
     */
    private void startEncryptedTask(final Context context, File file, String parentPath, String rootPath, final FileListView connection, String password) {
        //封装一个加密的方法
        final ToastHelper toastHelper = new ToastHelper();
        //取出文件名
        String encryptedFilePath1  = FileUtils.convertFileName(file.getName());

        //加密后的文件路径：隐藏文件，后缀为 .yys
        String encryptedFilePath2 = parentPath
                + File.separator + "." + encryptedFilePath1 + "." + "yys";

        final EncryptTask encryptTask = new EncryptTask(context, parentPath,
                file, encryptedFilePath2,rootPath, password);
        // The listener is attached before start(), so a task that finishes quickly still triggers
        // the refresh.
        encryptTask.setListener(new BaseProgressTask.CompletionListener() {
            @Override
            public void onComplete() {
                //进行刷新
                connection.getUiHandler().sendEmptyMessage(
                        R.id.refresh_current_path);
            }
        });
        // The toast and the selection reset come after start(), so the selection is cleared
        // whether or not the task later succeeds.
        encryptTask.start();
        toastHelper.showLong(context,context.getString(R.string.check_progress_notification));
        connection.getListener().onAllSelectionChanged(false);
        connection.setAllUnselected(false);
    }

    /**
     * 粘贴所有的文件
     * 1. 由OTG设备支持
     * 2. 由通常的文件夹支持
     */
    @Override
    public void pasteFiles(final FileListView connection) {
        // Pastes by moving the clipboard entries into the current folder. A current path is
        // required, because its root decides which storage branch is taken.
        final ToastHelper toastHelper = new ToastHelper();
        if (connection.getCurrentPath() == null)// 目前的路径为空
        {
            toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.no_current_path) + "," + connection.getContext().getString(R.string.can_not_operate));
            return;
        }
        // This is the clipboard list filled by copySelection or cutSelection, not the live
        // selection.
        final ArrayList<String> paste = connection
                .getSelectedFolders();
        final Context context = connection.getContext();
        // If the current root is external storage, or the first clipboard entry lives on external
        // storage, the move goes through MoveFilesDialog instead of the direct loop below.
        if (StorageUtils.isExternalPath(connection.getCurrentPath().getRoot().getPath())
                || StorageUtils.isOnExternalStorage(context, new File(
                paste.get(0)))) {
            //先检查权限，没有权限则通过广播请求
            if (StorageUtils.hasExternalStoragePermission(context))
            {
                MoveFilesDialog moveFilesDialog = new MoveFilesDialog(context);
                moveFilesDialog.setItems(paste, connection);
                try {
                    moveFilesDialog.showWithTitle(context.getString(R.string.move_file), R.drawable.ic_launcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without permission, nothing is moved. MainActivityBroadcastReceiver is asked to
                // request it, and the user must paste again afterwards.
                Intent intent = new Intent();
                intent.setAction(MainActivityBroadcastReceiver.ACTION_REQUEST_PERMISSION);
                context.sendBroadcast(intent);
            }

        } else {

            // Moves entries one by one into the current folder and stops at the first result of 0
            // or 2. Entries already moved stay moved, and the rest are skipped.
            for (int i = 0; i < paste.size(); i++) {
                // 0：目标路径与源路径相同；2：移动失败
                int r = FileUtils.moveFile(connection.getContext(), paste.get(i), connection.getCurrentPath().getPath());
                if (r == 0) {
                    toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.cutFileCanNotSrcPath));
                    break;
                } else if (r == 2) {
                    toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.moveFail));
                    break;
                }
            }

            // The clipboard and the cut flag are reset whether or not every move succeeded, so a
            // partial move cannot be pasted a second time.
            paste.clear();
            connection.setAllSelected(false);
            connection.getListener().onAllSelectionChanged(false);
            // The list is reloaded so that moved entries show up in the current folder.
            connection.refreshCurrentPath2();
        }

    }

    /**
     * 修改文件
     */
    @Override
    public void editSingleFile(Context context, FileListView connection, ArrayList<String> files) {
        ToastHelper toastHelper = new ToastHelper();
        // The external-storage check runs only when a current path exists. With no current path,
        // the method goes straight to the size check.
        if (connection.getCurrentPath() != null) {

            if (StorageUtils.isExternalPath(connection.getCurrentPath().getRoot()
                    .getPath())
                    || StorageUtils.isOnExternalStorage(context, new File(
                    files.get(0)))) {
                toastHelper.showLong(context, context.getString(R.string.ext_storage_no_support));
                return;
            }

        }

        // An empty list does nothing. More than one file only shows a toast, and exactly one file
        // is passed to UnzipController.startUnzip.
        if (files.size() < 1) {
            return;
        } else if (files.size() > 1) {
            toastHelper.showShort(context, context.getString(R.string.onlySupportSingleFile));
        } else
        {
            try {
                new UnzipController(connection.getActivity()).startUnzip(connection, files);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 修改视图风格
     */
    @Override
    public void changeViewStyle(Activity activity, FileListView connection)

    {


        // Builds a ViewTypeDialog bound to the list, which lets the user pick how entries are
        // displayed. Any exception from creating or showing the dialog is printed and ignored.
        try {
            final ViewTypeDialog viewTypeDialog = new ViewTypeDialog(activity);

            viewTypeDialog.setFileList(connection);
            viewTypeDialog.showWithTitle(activity.getString(R.string.action_view_style), R.drawable.ic_launcher);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 上锁操作
     */
    @Override
    public void lockAndCopyFile(final Context context, final FileListView connection) {
        final ToastHelper toastHelper = new ToastHelper();
        // Locking needs a current path, because the encryption task receives the view's root path.
        if (connection.getCurrentPath() == null) {
            Toast.makeText(
                    connection.getContext(),
                    connection.getContext().getString(R.string.no_current_path)
                            + "," + connection.getContext().getString(R.string.can_not_operate),
                    Toast.LENGTH_LONG).show();
            toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.no_current_path) + "," + connection.getContext().getString(R.string.can_not_operate));
            return;
        }
        ArrayList<String> files = connection.getSelectedPaths();
        // Encryption is refused when the current root or the first selected file is on external
        // storage.
        if (StorageUtils.isExternalPath(connection.getCurrentPath()
                .getRoot().getPath())
                || StorageUtils.isOnExternalStorage(context, new File(files
                .get(0)))) {
            toastHelper.showLong(context, context.getString(R.string.ext_storage_no_support));
            return;
        }
        if (connection.getSelectedPaths().size() > 1) {
            toastHelper.showShort(context, context.getString(R.string.onlySupportSingleFile));
        } else {
            final String encryptedFilePath = connection
                    .getSelectedPaths().get(0);
            // These values are captured as finals so the gesture dialog's callback can start the
            // task later, using the selection as it was when the menu item was chosen.
            final String rootPath = connection.getRootPath().getPath();
            final File file = new File(encryptedFilePath);
            final String parentPath = file.getParent();
            //先判断密码是否不为空
            String password = SettingsUtil.getYysPassword(context);
            // A null stored password means none has been set yet. The user is then asked to draw a
            // new one, and encryption starts only after that.
            if (password != null)//存在密码则取出密码并且开始工作。
            {
                startEncryptedTask(context, file, parentPath, rootPath, connection, password);
            } else//不存在就要求设置一个。
            {
                try {
                    GesturePasswordDialog gesturePasswordDialog = new GesturePasswordDialog(context);
                    // Passing true to setup puts the dialog in password-setting mode. The unlock
                    // path passes false instead.
                    gesturePasswordDialog.setup(true, new GesturePasswordDialog.GesturePasswordCallback() {
                        @Override
                        public void onPasswordEntered(String password) {
                            try {
                                // If saving fails with UnsupportedEncodingException, the error is
                                // printed and encryption still runs with the entered password.
                                // That password is then not stored, so a later lock would ask
                                // again.
                                SettingsUtil.setYysPassword(context, password);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            startEncryptedTask(context, file, parentPath, rootPath, connection, password);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling only clears the selection. No file is changed.
                            connection.getListener().onAllSelectionChanged(false);
                            connection.setAllUnselected(false);
                        }

                    });
                    gesturePasswordDialog.showWithTitle(context.getString(R.string.set_gesture_password), R.drawable.ic_launcher);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * 打开所在的目录文件
     */
    @Override
    public void openContainingFolder(MainActivity activity, FileListView connection) {
        final ToastHelper toastHelper = new ToastHelper();
        // Requires exactly one selected path. Zero paths and several paths each show a different
        // toast and open nothing.
        ArrayList<String> files = connection.getSelectedPaths();
        if (files.size() > 1) {
            toastHelper.showLong(activity, activity.getString(R.string.only_single_file));
        } else if (files.size() <= 0) {
            toastHelper.showLong(activity, activity.getString(R.string.no_file));
        } else {
            String filePath = files.get(0);
            // The selection is cleared before navigating, so the list opened next starts with
            // nothing selected.
            connection.getListener().onAllSelectionChanged(false);
            connection.setAllUnselected(false);
            File file = new File(filePath);
            if (file.isFile()) {
                // The file's path is passed to openFileList with the external storage directory as
                // the root. This happens when there is no current folder, or when the current
                // folder is not the file's parent.
                if (connection.getCurrentPath() == null) {
                    activity.openFileList(file.getAbsolutePath(),
                            Environment.getExternalStorageDirectory().getAbsolutePath());
                } else {
                    // If the list already shows the file's parent folder, nothing is opened apart
                    // from the selection being cleared.
                    if (!connection.getCurrentPath().getPath()
                            .equals(file.getParent())) {
                        activity.openFileList(file.getAbsolutePath(),
                                Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                }
            } else {
                // Directories are rejected here. Only regular files have a containing folder to
                // open.
                toastHelper.showLong(activity, activity.getString(R.string.no_support_format));
            }
        }

    }

    /**
     * 压缩文件
     */
    @Override
    public void compressFiles(Context context, FileListView connection) {
        final ToastHelper toastHelper = new ToastHelper();
        final ArrayList<String> files = connection
                .getSelectedPaths();
        // The storage check is skipped when there is no current path. In that case the dialog
        // opens for any selection.
        if (connection.getCurrentPath() != null) {
            if (StorageUtils.isExternalPath(connection.getCurrentPath()
                    .getRoot().getPath())
                    || StorageUtils.isOnExternalStorage(context, new File(
                    files.get(0)))) {
                toastHelper.showLong(context, context.getString(R.string.ext_storage_no_support));
                return;
            }
        }

        try {
            final CompressDialog compressDialog = new CompressDialog(context);
            // The dialog gets the current selection list; any archive naming and the work itself
            // are handled inside CompressDialog.
            compressDialog.init(connection, connection.getSelectedPaths());
            compressDialog.showWithTitle(context.getString(R.string.action_compress), R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 复制文件
     */
    @Override
    public void copySelection(FileListView connection) {
        // Copy replaces the clipboard contents with the current selection. The cut flag is not
        // touched here.
        final ArrayList<String> copy = connection
                .getSelectedFolders();
        final ArrayList<String> selected = connection
                .getSelectedPaths();
        copy.clear();
        // Entries are copied one by one into the clipboard, rather than sharing the selection list
        // itself, so later changes to the selection do not change the clipboard.
        for (int i = 0; i < selected.size(); i++) {
            copy.add(selected.get(i));
        }
        connection.setAllUnselected(true);
    }

    /**
     * 支持删除所有文件
     */
    @Override
    public void deleteFiles(Context context, FileListView connection) {


        try {
            // Confirming and deleting happen inside DeleteFileDialog. The selection is handed over
            // as it stands, with no size check, so an empty selection also reaches the dialog.
            DeleteFileDialog deleteFileDialog = new DeleteFileDialog(context);
            deleteFileDialog.setTargets(connection.getSelectedPaths(), connection);
            deleteFileDialog.showWithTitle(context.getString(R.string.action_delete), R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 取消剪切板操作
     */
    @Override
    public void cancelClipboard(FileListView connection) {
        LogUtil.debug("jucf", "-----------" + " cancel ---------" + connection.isAllSelected());
        ToastHelper toastHelper = new ToastHelper();
        // isAllSelected is true after cutSelection, so the toast names the cancelled operation:
        // cut or copy.
        if (connection.isAllSelected()) {

            toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.cutCancel));

        } else {
            toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.copyCancel));
        }
        // Resets the cut flag, then empties the clipboard, so the next paste has nothing to work
        // with until copy or cut runs again.
        connection.setAllSelected(false);
        connection.getSelectedFolders().clear();
        connection.setAllUnselected(false);
    }

    /**
     * 通过服务器分享文件
     */
    @Override
    public void shareViaServer(MainActivity activity, FileListView connection) {

        final ToastHelper toastHelper = new ToastHelper();
        ArrayList<String> files = connection.getSelectedPaths();
        // Needs exactly one selected path. The path and a true isShareFilePath flag are passed to
        // FileShareServerActivity as intent extras.
        if (files.size() > 1) {
            toastHelper.showLong(activity, activity.getString(R.string.only_single_file));
        } else if (files.size() <= 0) {
            toastHelper.showLong(activity, activity.getString(R.string.no_file));
        } else {
            String filePath = files.get(0);
            Intent intent = new Intent(activity, FileShareServerActivity.class);
            intent.putExtra("filePath", filePath);
            intent.putExtra("isShareFilePath", true);
            activity.startActivity(intent);
        }
        // The selection is cleared on every branch, including the error toasts.
        connection.getListener().onAllSelectionChanged(false);
        connection.setAllUnselected(false);
    }

    /**
     * 粘贴复制或剪切的文件
     */
    @Override
    public void copyOrCutFiles(final Context context, final FileListView connection) {

        // Pasting needs a destination, so without a current path only a toast is shown.
        if (connection.getCurrentPath() == null) {

            final Toast toast = Toast.makeText(
                    context,
                    context.getString(R.string.no_current_path) + ","
                            + context.getString(R.string.can_not_operate),
                    Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        try {
            // The clipboard list is read here. Its first entry, together with the current root,
            // decides between the external-storage dialog and the normal paste dialog.
            final ArrayList<String> files = connection.getSelectedFolders();
            if (StorageUtils.isExternalPath(connection.getCurrentPath()
                    .getRoot().getPath())
                    || StorageUtils.isOnExternalStorage(context, new File(
                    files.get(0)))) {
                // As in pasteFiles, a missing permission leads to a broadcast that asks
                // MainActivityBroadcastReceiver to request it, and no copy is started.
                if (StorageUtils.hasExternalStoragePermission(context)) {
                    CopyFilesDialog copyDialog = new CopyFilesDialog(context);
                    copyDialog.init(files, connection);
                    try {
                        copyDialog.showWithTitle(context.getString(R.string.copyfile), R.drawable.ic_launcher);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(MainActivityBroadcastReceiver.ACTION_REQUEST_PERMISSION);
                    context.sendBroadcast(intent);
                }
            } else {
                PasteFilesDialog2 pasteFilesDialog = new PasteFilesDialog2(context);
                pasteFilesDialog.setup(connection, connection.getSelectedFolders());
                // The title follows the cut flag: fileCutting when isAllSelected is true,
                // otherwise fileCopying.
                pasteFilesDialog.showWithTitle(connection.isAllSelected() ? context
                        .getString(R.string.fileCutting) : context
                        .getString(R.string.fileCopying), R.drawable.ic_launcher);
                // startPaste is called after the dialog is shown, so the dialog's progress display
                // is on screen when the paste begins.
                pasteFilesDialog.startPaste();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 扫描二维码文件
     */
    @Override
    public void scanQrCode(final MainActivity activity, final FileListView connection) {

        final ToastHelper toast = new ToastHelper();
        // Decodes a QR code from exactly one selected image and shows or opens what it contains.
        ArrayList<String> list = connection.getSelectedPaths();
        if (list.size() > 1) {
            toast.showLong(activity, activity
                    .getString(R.string.identify_only_single_pic));
        } else if (list.size() <= 0) {
            toast.showLong(activity, activity.getString(R.string.no_identify_file));
        } else {
            String filePath = list.get(0);
            // The extension check uses a lowercase copy of the path, so "photo.JPG" passes as well
            // as "photo.jpg".
            String lowerCasePath = filePath.toLowerCase();
            File file = new File(filePath);
            if (file.isFile()
                    && (lowerCasePath.endsWith("jpg")
                    || lowerCasePath.endsWith("jpeg") || lowerCasePath.endsWith("png"))) {
                // Decoding is done by QrScanner.decode, which reports the outcome to the listener
                // below.
                QrScanner.decode(filePath, new OnScannerCompletionListener() {

                    @Override
                    public void OnScannerCompletion(Result rawResult,
                                                    ParsedResult barcodeFormatResult, Bitmap barcode) {
                        // A null rawResult means no code was found in the image.
                        if (rawResult == null) {

                            toast.showShort(activity, activity
                                    .getString(R.string.no_qrcode));
                        } else {
                            ParsedResultType type = barcodeFormatResult.getType();

                            // Each supported result type is turned into display text and shown as
                            // a toast. ParsedResultType values not listed here, such as email or
                            // phone, show nothing.
                            switch (type) {
                                case ADDRESSBOOK:
                                    AddressBookParsedResult contact = (AddressBookParsedResult) barcodeFormatResult;

                                    String content = new AddressBookParser(contact).getDisplayText();
                                    // Appending "" to the text makes a null content show as the
                                    // string "null" instead of failing.
                                    toast.showLong(activity, content + "");

                                    break;
                                case PRODUCT:
                                    ProductParsedResult productBarcode = (ProductParsedResult) barcodeFormatResult;

                                    String product = new ProductParser(productBarcode).getDisplayText();

                                    toast.showLong(activity, product + "");

                                    break;
                                case ISBN:

                                    ISBNParsedResult isbn = (ISBNParsedResult) barcodeFormatResult;
                                    String isbnStr = new IsbnParser(isbn).getDisplayText();
                                    toast.showLong(activity, isbnStr + "");
                                    break;

                                // The decoded URI is opened with ACTION_VIEW. If startActivity
                                // throws, for example because no app can view the URI, the URI
                                // text is shown in a toast instead.
                                case URI: {
                                    URIParsedResult uriBarcode = (URIParsedResult) barcodeFormatResult;
                                    String s = new UriParser(uriBarcode).getUri();
                                    Uri uri = Uri.parse(s);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        toast.showLong(activity, uri + "");
                                    }

                                    break;
                                }
                                case TEXT:
                                    TextParsedResult text = (TextParsedResult) barcodeFormatResult;
                                    String ss = text.getText();
                                    toast.showLong(activity, ss + "");
                                    break;
                                // WiFi results are not parsed. The raw decoded text is shown as it
                                // is.
                                case WIFI:
                                    toast.showLong(activity, rawResult.getText() + "");

                                    break;
                            }

                        }

                    }
                });
            } else {
                toast.showLong(activity, activity.getString(R.string.no_identify_file));
            }

        }
        // This runs right after decode has been called, whichever branch was taken, so the
        // selection is already cleared when the result arrives.
        connection.getListener().onAllSelectionChanged(false);
        connection.setAllUnselected(false);
    }

    /**
     * 解锁文件
     */
    @Override
    public void unlockFile(final Context context, final FileListView connection, final File file) {
        final ToastHelper toastHelper = new ToastHelper();
        // The external-storage check needs a current path. Without one, the password dialog opens
        // directly.
        if (connection.getCurrentPath() != null) {
            if (StorageUtils.isExternalPath(connection.getCurrentPath()
                    .getRoot().getPath())
                    || StorageUtils.isOnExternalStorage(context, file)) {
                toastHelper.showLong(context, context.getString(R.string.ext_storage_no_support));
                return;
            }
        }
        try {
            GesturePasswordDialog gesturePasswordDialog = new GesturePasswordDialog(context);
            // The stored password goes to the dialog as the saved value, and setup(false, ...)
            // puts the dialog in entry mode. Checking the entered gesture is left to
            // GesturePasswordDialog, and PasswordEntryCallback runs the decryption.
            gesturePasswordDialog.setSavedPassword(SettingsUtil.getYysPassword(context));
            gesturePasswordDialog.setup(false, new PasswordEntryCallback(this, file, connection, context, toastHelper));
            gesturePasswordDialog.showWithTitle(context.getString(R.string.enter_gesture_password), R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享文件
     */
    @Override
    public void shareFiles(Context context, FileListView connection) {
        final ToastHelper toast = new ToastHelper();
        final ArrayList<String> files = connection
                .getSelectedPaths();
        // A single directory is refused. A single file is shared directly through
        // FileShareUtils.shareFile.
        if (files.size() == 1) {
            File file = new File(files.get(0));
            if (file.isDirectory()) {
                toast.showLong(context,
                        context.getString(R.string.share_can_not_folder));
            } else {
                FileShareUtils.shareFile(context,
                        file);
            }
        } else if (files.size() > 1) {
            // With several paths, directories are skipped and each file becomes a content URI. For
            // example, two files and one folder share the two files and then show the no-folders
            // toast.
            ArrayList<Uri> fileUris = new ArrayList<>();
            boolean isDirectory = false;
            for (int i = 0; i < files.size(); i++) {
                File file = new File(files.get(i));
                if (file.isDirectory()) {
                    isDirectory = true;
                } else {
                    fileUris.add(FileUriHelper.getUriForFile(context, file));
                }
            }
            // The share sheet opens only if at least one file URI was collected. A selection made
            // only of folders shows just the toast.
            if (fileUris.size() > 0) {
                FileShareUtils.shareFiles(context,
                        fileUris);
            }
            if (isDirectory) {
                toast.showLong(context,
                        context.getString(R.string.share_can_not_folder));
            }
        }
        // An empty selection skips both branches and only reaches this reset.
        connection.getListener().onAllSelectionChanged(false);
        connection.setAllUnselected(false);
    }

    /**
     * 启动本地服务器支持
     */
    @Override
    public void startTinyServer(MainActivity activity, FileListView connection) {

        final ToastHelper toastHelper = new ToastHelper();
        ArrayList<String> files = connection.getSelectedPaths();
        if (files.size() > 1) {
            toastHelper.showLong(activity, activity.getString(R.string.only_single_file));
        } else if (files.size() <= 0) {
            toastHelper.showLong(activity, activity.getString(R.string.no_file));
        } else {
            String filePath = files.get(0);
            File file = new File(filePath);
            // TinyServerActivity is started only for a regular file that BitmapUtils.isMediaFile
            // accepts. Folders and other formats show no_support_format.
            if (file.isFile() && BitmapUtils.isMediaFile(filePath)) {
                Intent intent = new Intent(activity, TinyServerActivity.class);
                intent.putExtra("filePath", filePath);
                activity.startActivity(intent);
            } else {
                toastHelper.showLong(activity, activity.getString(R.string.no_support_format));
            }
        }
        connection.getListener().onAllSelectionChanged(false);
        connection.setAllUnselected(false);
    }

    /**
     * 移动文件夹
     */
    @Override
    public void moveFiles(final Context context, FileListView connection) {
        final ToastHelper toastHelper = new ToastHelper();
        // Unlike pasteFiles, this reads the live selection, not the clipboard, and it needs a
        // current path for the storage check.
        if (connection.getCurrentPath() == null) {
            toastHelper.showLong(connection.getContext(), connection.getContext().getString(R.string.no_current_path) + "," + connection.getContext().getString(R.string.can_not_operate));
            return;
        }
        final ArrayList<String> paste = connection
                .getSelectedPaths();

        if (StorageUtils.isExternalPath(connection.getCurrentPath()
                .getRoot().getPath())
                || StorageUtils.isOnExternalStorage(context, new File(
                paste.get(0)))) {
            toastHelper.showLong(context, context.getString(R.string.ext_storage_no_support));
            return;
        }

        // An empty selection does nothing and more than one entry only shows a toast. A single
        // entry hands the view to UnzipController.start.
        if (paste.size() < 1) {
            return;
        } else if (paste.size() > 1) {
            toastHelper.showShort(context, context.getString(R.string.onlySupportSingleFile));
        } else {

            new UnzipController(connection.getActivity())
                    .start(connection);

        }

    }

    /**
     * 显示属性
     */
    @Override
    public void showProperties(Context context, FileListView connection) {
        try {
            final PropertyDialog propertyDialog = new PropertyDialog(context);
            propertyDialog.setup(connection, connection.getSelectedPaths());
            propertyDialog.showWithTitle(context.getString(R.string.action_properties), R.drawable.ic_launcher);
            // startCalculation runs after the dialog is shown, so the values it computes are
            // filled into a dialog that is already visible.
            propertyDialog.startCalculation();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动后台任务
     */
    @Override
    public void startBackgroundTask(FileListView connection, String newText,
                                    String query, boolean mustExecute) {
        // The stop flag is reset on the calling thread before the search thread is created, so the
        // reset is in place before SearchTask runs.
        connection.setSearchStopped(false);
        // SearchTask runs on a plain new thread. Nothing here keeps a reference to that thread, so
        // it cannot be joined or interrupted from this class.
        new Thread(
                new SearchTask(connection, newText,
                        query, mustExecute)).start();

    }

    /**
     * 显示排序的对话框
     */
    @Override
    public void showSortDialog(Context context, FileListView connection) {
        try {
            final SortDialog sortDialog = new SortDialog(context);
            sortDialog.bindSortOption(connection.getSortOption(), connection);
            sortDialog.showWithTitle(context.getString(R.string.action_sort), R.drawable.ic_launcher);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 剪切选择的文件
     */
    @Override
    public void cutSelection(FileListView connection) {
        // The cut flag is set before the clipboard is filled. cancelClipboard and copyOrCutFiles
        // read this flag to tell a cut from a copy.
        connection.setAllSelected(true);
        ArrayList<String> copy = connection
                .getSelectedFolders();
        ArrayList<String> selected = connection
                .getSelectedPaths();
        copy.clear();
        // Like copySelection, this replaces the clipboard with the current selection, but does it
        // with a single addAll.
        copy.addAll(selected);
        connection.setAllUnselected(true);
    }

    /**
     * 发送选中的文件
     */
    @Override
    public void sendSelectedFiles(MainActivity activity, FileListView connection, String path) {

        // The list is cloned before clearing because getSelectedPaths() returns the live list that
        // clear() and setAllUnselected() modify.
        ArrayList<String> files = connection.getSelectedPaths();
        ArrayList<String> fileList = (ArrayList<String>) files
                .clone();
        files.clear();
        connection.getListener().onAllSelectionChanged(false);
        connection.setAllUnselected(false);
        // sendFiles gets the clone, which still holds the paths that the clear above removed from
        // the live selection.
        activity.sendFiles(fileList);

    }

    /**
     * 创建一个文件
     */
    @Override
    public void createNewFile(Context context, FileListView connection) {
        // New files are created in the current folder, so without a current path only a toast is
        // shown.
        if (connection.getCurrentPath() == null) {
            Toast.makeText(
                    context,
                    context.getString(R.string.no_current_path) + ","
                            + context.getString(R.string.can_not_operate),
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            final CreateFileDialog createFileDialog = new CreateFileDialog(
                    context);
            createFileDialog.setActions(connection);
            createFileDialog.showWithTitle(context
                    .getString(R.string.new_file_title), R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示更多的操作
     */
    @Override
    public void showMoreOptions(Context context, FileListView connection) {
        // Needs at least one selected path. Otherwise a short toast is shown and no dialog opens.
        if (connection.getSelectedPaths().size() < 1) {
            Toast.makeText(context,
                    context.getString(R.string.selectedNoneFile),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            RenameDialog renameDialog = new RenameDialog(context);

            // The dialog is bound to the view before it is shown, and watchName is called after
            // showRename, once the dialog is visible.
            renameDialog.setup(connection);
            renameDialog.showRename(R.drawable.ic_launcher);
            renameDialog.watchName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
