/*
 * Shows a FileListView inside a non-cancelable AlertDialog so the user can pick a path, and
 * reports the pick through a DialogInterface.OnClickListener or a FileSelectCallback. A
 * constructor inflates the list layout and registers this object as the list's listener.
 * setConfirmListener or setSelectCallback must then run before show3, which builds and shows the
 * dialog. Tapping a file reaches openFile, which reports that file's absolute path and dismisses;
 * the positive button reports the list's current folder instead. The neutral button walks up one
 * folder per tap and keeps the dialog open.
 */
package com.dorlara.filemanager.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.log.LogUtil;
import app.ui.ToastHelper;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FileInfo2;
import com.dorlara.filemanager.bean.FileTreeNode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSelectDialog implements FileListView.FileListListener {
    private static String TAG = "SelectFileDialog";
    private FileListView fileList;
    private Context context;
    /**
     * Null until show3 runs, which is why openFile checks it before dismissing.
     */
    AlertDialog dialog;
    private RelativeLayout contentView;
    private Activity activity;
    /**
     * Shared by the positive and negative buttons, which it tells apart by the which argument;
     * show3 refuses to build a dialog while it is null.
     */
    private DialogInterface.OnClickListener confirmListener;
    /**
     * When non-empty it replaces the default title that show3 would choose.
     */
    private String title;
    private FileSelectCallback selectCallback;//selectfiledialog 的选中事件回调
    public interface FileSelectCallback{
        void onSelected(String selectedPath); // 选中
        void onCancel();//取消
    }


    /**
     * Registers itself as the list listener, so openFile and showThumbnail reach it; selection is
     * always enabled.
     */
    protected FileSelectDialog( Activity activity, String selectRootPath) {
        this.activity = activity;
        this.context = activity;
        // Inflated without a parent; show3 later hands this same view to the dialog, so the list
        // is displayed inside it.
        contentView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.activity_file_list,null);
        fileList = new FileListView();
        fileList.setRootPath(selectRootPath);
        fileList.setTitleEnabled(false);
        fileList.setListener(this);
        fileList.init(activity,contentView,selectRootPath,true,false);
    }

    /*需要展示缩略图的界面可调用这个方法*/
    @Override//FileListListener的方法
    public void showThumbnail(final Bitmap bitmap, final String imagePath, final ViewGroup container) {
        // View updates must run on the UI thread, so the lookup and bitmap assignment are posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // imagePath carries JSON text; it is parsed and re-serialised, and that string
                    // is the tag searched for, so the ImageView's tag must be in the same
                    // serialised form. Invalid JSON is only printed and nothing changes.
                    JSONObject json = new JSONObject(imagePath);
                    ImageView iv = (ImageView) container.findViewWithTag(json.toString());
                    if (iv != null) {
                        iv.setImageBitmap(bitmap);
                        // Clearing the tag keeps a later lookup with the same key from hitting
                        // this view again.
                        iv.setTag("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The remaining list events have no effect on this dialog, so their handlers are empty.
     */
    @Override //FileListListener的方法
    public void onScrollTowardTop(int firstVisibleItem, int firstItemTop) {}

    @Override//FileListListener的方法
    public void onSelectionChanged() {}

    @Override//FileListListener的方法
    public void onSelectionStarted() {}

    @Override//FileListListener的方法
    public void onScrollTowardEnd() {}

    @Override//FileListListener的方法
    public void onAllSelectionChanged(boolean isAllSelected) {}

    /*选中文件时回调路径并关闭对话框*/
    @Override//FileListListener的方法
    public void openFile(File file) {
        // A file tap reports that file's path, unlike the positive button, which reports the
        // current folder.
        if(selectCallback != null){
            selectCallback.onSelected(file.getAbsolutePath());//路径回调事件
        }
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void show3(){
        LogUtil.debug(TAG, "create(final Context context,String path) is called!");
        // Without a listener neither button could report anything, so the dialog is not built at
        // all.
        if (confirmListener == null) {
            LogUtil.error(TAG, "Please set listerner first!!! ");
            return;
        }
        Resources resources = context.getResources();

        AlertDialog.Builder dialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else {
            dialogBuilder = new AlertDialog.Builder(context);
        }

        // Title order: explicit title first, else the save-path wording when selection is allowed,
        // else the choose-file wording.
        if(!TextUtils.isEmpty(title)){//有标题用标题 无标题用名称
            dialogBuilder.setTitle(title);
        }else if(fileList.isCanSelect()){
            dialogBuilder.setTitle(resources.getString(R.string.choice_save_path));
        }else {
            dialogBuilder.setTitle(resources.getString(R.string.choice_file));
        }
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setView(contentView);
        // Only the buttons or a file tap close the dialog; back presses and outside taps do not.
        dialogBuilder.setCancelable(false);

        // The positive button exists only in select mode; the negative button is always added.
        if(fileList.isCanSelect()){
            dialogBuilder.setPositiveButton(resources.getString(R.string.select_path), confirmListener);
        }
        dialogBuilder.setNegativeButton(resources.getString(R.string.cancel), confirmListener);
        // The null listener is replaced after show, because the default button handling would
        // dismiss the dialog.
        dialogBuilder.setNeutralButton(resources.getString(R.string.retPrePath), null);

        dialog = dialogBuilder.create();
        dialog.show();
        // 中性按钮返回上一级目录，不关闭对话框
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastHelper toast = new ToastHelper();
                FileTreeNode fileInfo = fileList.getCurrentPath();
                // No current node and a node equal to its root both count as the top. E.g. with
                // root /sdcard and current /sdcard/Download, a tap moves to /sdcard and a second
                // tap shows the toast.
                if(fileInfo == null){
                    toast.showShort(context,context.getString(R.string.isRootPath));
                }else if(fileInfo.getAbsolutePath().equals(fileInfo.getRoot().getAbsolutePath())){
                    toast.showShort(context,context.getString(R.string.isRootPath));
                }else{
                    fileList.goToPath(fileInfo.getParent());//go to the parent
                }
            }
        });
    }

    /**
     * Same setup as the protected constructor except that canSelect is passed through; false drops
     * the positive button and switches the default title.
     */
    public FileSelectDialog(Activity activity, String selectRootPath, boolean canSelect) {//构造方法一，传递了可否选择的标志位
        this.activity = activity;
        this.context = activity;
        contentView = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.activity_file_list,null);
        fileList = new FileListView();
        fileList.setRootPath(selectRootPath);
        fileList.setTitleEnabled(false);
        fileList.setListener(this);
        fileList.init(activity,contentView,selectRootPath,canSelect,false);
    }

    public FileListView getFileList() {
        return fileList;
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {//一个回调事件被set了
        this.confirmListener = confirmListener;
    }

    /*处理用户的选择确认事件，按钮兼具选中和取消事件*/
    public void setSelectCallback(final FileSelectCallback callback) {
        this.selectCallback = callback;
        setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//回调的一个方法，用户的点击事件  button event
                switch (which){
                    case Dialog.BUTTON_POSITIVE://用户点击接受路径按钮后的方法
                        // A null current path is reported as a cancel rather than a selection.
                        FileInfo2 fileInfo = getFileList().getCurrentPath();//get the current path
                        if (fileInfo != null) {
                            callback.onSelected(fileInfo.getAbsolutePath());
                        } else {
                            callback.onCancel();
                        }
                        break;
                    case Dialog.BUTTON_NEGATIVE://用户点击取消按钮后的方法
                        callback.onCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Read only when show3 builds the dialog, so it must be set before that.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
