/*
 * Builds a name-entry dialog whose three buttons create a folder, create a file, or cancel, all
 * inside the current directory of the FileListView passed to setActions. Each create handler reads
 * the typed name, uses a default name when it is blank, and rejects names that
 * FileUtils.isValidName refuses. It then tries the plain file path first and the document-access
 * path second. A created file is also opened through an edit-text intent, and every outcome except
 * an invalid name ends by dismissing the dialog.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.device.FileUtils;
import app.ui.KeyboardUtils;
import app.ui.ToastHelper;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.broadcast.MainActivityBroadcastReceiver;
import storage.StorageUtils;

import java.io.File;

/**
 * Dialog that creates a new folder or file in the browser's current directory.
 */

public class CreateFileDialog extends BaseDialog
{
    /**
     *  toast a message when file operations.
     */
    private ToastHelper toaster = new ToastHelper();
    // 要创建的文件名
    private EditText nameEditText;
    /**
     *  create file dialog.
     *
     * @param context the context the dialog is shown in.
     */
    public CreateFileDialog(Context context)
    {
        super(context);
    }

    @Override
    protected View createContentView()
    {
        // Focus is requested and the soft keyboard shown while the content view is built, so the
        // user can type the name as soon as the dialog appears.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_new_file, null);
        nameEditText = (EditText)v.findViewById(R.id.createNewFileNameET);
        nameEditText.setFocusable(true);
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.requestFocus();
        KeyboardUtils.showKeyboard(nameEditText);
        return v;
    }

    /**
     * Wires the buttons against the given browser; its current path is read again at each click,
     * so the target is wherever the browser is when a button is pressed.
     */
    public void setActions(final FileListView browser)
    {
        this.setPositiveButton(context.getString(R.string.create_folder), new PositiveClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String input = nameEditText.getText().toString();
                // Only an all-blank name is replaced; otherwise the text is used untrimmed, so "
                // " becomes the default folder name while " a" keeps its leading space.
                if(input.trim().equals(""))
                {
                    input = context.getString(R.string.newFolder);
                }

                // check illegal characters
                if(!FileUtils.isValidName(input))
                {
                    // The disallowed characters are appended literally to the localized message;
                    // markHidden is then called and the handler returns without dismissing.
                    Toast.makeText(context, context.getString(R.string.file_name_no) +
                            "\\ / * : ? | < >", Toast.LENGTH_LONG).show();
                    markHidden(CreateFileDialog.this.dialog);
                    return;
                }

                // When something already exists at currentPath/input the list is only refreshed;
                // nothing is created in this branch.
                if(FileUtils.findFile(browser.getCurrentPath().getPath() + "/"+ input)!=null)
                {
                    browser.refreshCurrentPath2();
                }
                else if(StorageUtils.needsDocumentAccess(browser.getCurrentPath().getParent().getPath()))
                {
                    // Reached when nothing exists at the target and StorageUtils reports that the
                    // parent of the current directory needs document access; with permission, the
                    // boolean from StorageUtils.createFolder picks between a failure toast and a
                    // refresh.
                    if(StorageUtils.hasPermission(context))
                    {
                        File targetDir = new File(browser.getCurrentPath().getPath());
                        if (!StorageUtils.createFolder(context,targetDir, input)) {
                            toaster.showLong(context,context.getString(R.string.createFolderFail));
                        } else {
                            browser.refreshCurrentPath2();
                        }
                    }else {
                        //发送广播
                        Intent intent = new Intent();
                        // Without permission nothing is created; a broadcast with
                        // MainActivityBroadcastReceiver.ACTION is sent and the dialog still
                        // closes.
                        intent.setAction(MainActivityBroadcastReceiver.ACTION);
                        context.sendBroadcast(intent);
                    }
                }else if(new File(browser.getCurrentPath().getPath(), input).mkdir()) {
                    browser.refreshCurrentPath2();
                }else {
                    toaster.showLong(context,context.getString(R.string.createFolderFail));
                }
                markShowing(dialog);
                dialog.dismiss();
            }
        });

        this.setNegativeButton(context.getString(R.string.create_file), new NegativeClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String input = nameEditText.getText().toString();
                if(input.trim().equals(""))
                {
                    input = context.getString(R.string.newFile);
                }

                // check illegal characters
                if(!FileUtils.isValidName(input))
                {
                    toaster.showLong(context, context.getString(R.string.file_name_no) +
                            "\\ / * : ? | < >");
                    markHidden(CreateFileDialog.this.dialog);
                    return;
                }

                // FileUtils.createFile returns the new path or null; null sends control to the
                // document-access fallback, or to the failure toast when no document access is
                // needed.
                String filePath = FileUtils.createFile(browser.getCurrentPath().getPath() + "/" + input);
                if(filePath != null)
                {
                    browser.refreshCurrentPath2();
                    FileUtils.scanFile(context, filePath);

                    // The edit intent carries the created path as a String in the "path" extra.
                    Intent intentToOpenFile = new Intent("com.dorlara.notepad.action.EDIT_TEXT", Uri.parse("file_manager://file_edit/edit"));
                    intentToOpenFile.putExtra("path", filePath);
                    browser.getActivity().startActivity(intentToOpenFile);

                }else if(StorageUtils.needsDocumentAccess(browser.getCurrentPath().getParent().getPath()))
                {
                    if(StorageUtils.hasPermission(context))
                    {
                        File file =new File(browser.getCurrentPath().getPath());
                        DocumentFile doc = StorageUtils.createDocumentFile(context,file,input);
                        if(doc == null)
                        {
                            Toast.makeText(context, context.getString(R.string.createFileFail), Toast.LENGTH_LONG).show();
                        }else {
                            Intent intentToOpenFile = new Intent("com.dorlara.notepad.action.EDIT_TEXT", Uri.parse("file_manager://file_edit/edit"));
                            // Here the "path" extra holds the DocumentFile's Uri rather than a
                            // String, so a receiver reading it must handle both types.
                            intentToOpenFile.putExtra("path", doc.getUri());
                            browser.getActivity().startActivity(intentToOpenFile);
                            browser.refreshCurrentPath2();
                        }
                    }else {
                        //发送广播
                        Intent intent = new Intent();
                        intent.setAction(MainActivityBroadcastReceiver.ACTION);
                        context.sendBroadcast(intent);
                    }
                }else {
                    Toast.makeText(context, context.getString(R.string.createFileFail), Toast.LENGTH_LONG).show();
                }
                markShowing(dialog);
                dialog.dismiss();
            }
        });

        this.setNeutralButton(context.getString(R.string.cancel), new NeutralClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                markShowing(dialog);
                dialog.dismiss();
            }
        });
    }
}
