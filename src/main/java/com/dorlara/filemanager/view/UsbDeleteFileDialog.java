/*
 * Confirms deleting one FileEntry shown in a USB file list and deletes it on a background thread.
 * setFileToDelete must run before the content view is built, since the prompt reads the entry's
 * name. Commit hides the buttons, shows the progress bar and starts deleteTask. The task posts 0
 * when FileEntry.delete returns normally or 1 on IOException, and resultHandler then updates the
 * list, toasts and dismisses.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.ToastHelper;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.usb.FileListAdapter;
import usbstorage.fs.FileEntry;

import java.io.IOException;
import java.util.List;

/**
 * Dialog that confirms and performs deleting a file on a USB device.
 */

public class UsbDeleteFileDialog extends BaseDialog implements BaseDialog.PositiveClickListener
{

    /** file to delete. */
    private FileEntry fileEntry;

    private int position;

    private TextView promptView;

    private ProgressBar progressBar;

    /** toast a message when file operations. */
    private ToastHelper toaster = new ToastHelper();
    private List<FileEntry> fileList;
	private FileListAdapter adapter;

    /**
     *  create the delete dialog.
     *  @param context the context the dialog is shown in.
     */
    public UsbDeleteFileDialog(Context context)
    {
        super(context);
    }

	/**
	 * Without a Looper argument this handler runs on the constructing thread, so fileList and the
	 * adapter are changed there, not on the delete thread.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// The entry is removed by the index captured in setFileToDelete, so fileList
					// must keep the same order until the delete finishes or a different entry is
					// removed.
					fileList.remove(position);
					adapter.notifyDataSetChanged();
					toaster.showLong(context, context.getResources().getString(R.string.deleteOK
					));
					break;
				case 1:
					toaster.showShort(context, context.getResources().getString(R.string.deleteFail
					));
					break;
			}
			dialog.dismiss();
			return true;
		}
	});

    /** Thread task to delete the source file. */
    private Runnable deleteTask = new Runnable()
    {
        @Override
        public void run()
        {
        	// Only IOException is caught and turned into result 1.
        	boolean deleted = true;
			try {
				fileEntry.delete();
			} catch (IOException e) {
				deleted = false;
				e.printStackTrace();
			}
			
            if(deleted)
            {
                resultHandler.sendEmptyMessage(0);
            }
            else
            {
                resultHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * set the file to delete.
     *
     * @param fileList list of files shown by the adapter
     * @param position position of the file to delete
     * @param adapter the adapter to refresh after deleting
     */
    public void setFileToDelete(List<FileEntry> fileList, int position, FileListAdapter adapter)
    {
        // fileList.get(position) throws if position is out of range; the entry is taken at once,
        // while the list and index are kept for the removal after success.
        this.fileEntry = fileList.get(position);
        this.position = position;
        this.fileList = fileList;
        this.adapter = adapter;
        setCancelable(false);
        setPositiveButton(context.getString(R.string.commit), this);
        setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
    }

	@Override
    public void showWithTitle(String title, int resId)
            throws Exception
    {
        super.showWithTitle(title, resId);
        // The listener is replaced after showing so commit does not close the dialog; it stays
        // open with the progress bar until resultHandler dismisses it.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                promptView.setGravity(Gravity.CENTER_HORIZONTAL);
                promptView.setText(context.getString(R.string.deleting));
                progressBar.setVisibility(View.VISIBLE);
                new Thread(deleteTask).start();
            }
        });
    }

    /**
     * Empty: the commit work runs in the listener installed by showWithTitle.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }

	@Override
	protected View createContentView()
	{
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_usb_delete_files, null);
        promptView = (TextView) v.findViewById(R.id.promptInfoTV);
        progressBar = (ProgressBar) v.findViewById(R.id.deletePB);
        String promptInfos = context.getString(R.string.deletePromptInfos)+" "+fileEntry.getName()+" ?\n" + 
          context.getString(R.string.deleted_no_recover);
        
        promptView.setText(promptInfos);
        
        return v;
	}
}
