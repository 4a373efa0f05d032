/*
 * Lets the user pick a directory from a horizontal path title. On commit it adds that directory to
 * FileObserverHelper's ignored paths, asks MainActivity to remove the observer at that location,
 * and toasts success or failure. init must be called before the view is built, since
 * createContentView reads initialPath and the commit handler uses mainActivity. Clicking a path
 * segment replaces the selection and its label.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.device.FileObserverHelper;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.HoriScrollTitle.PathTitleAdapter;
import com.dorlara.filemanager.view.HoriScrollTitle.ScrollTitleHorizontal;

public class FileObserverAddDialog extends BaseDialog implements PathTitleAdapter.PathChangeListener
{

    private String selectedPath;
    private TextView selectedView;
    private TextView pathContentView;
    private String initialPath;
    private MainActivity mainActivity;
    public FileObserverAddDialog(final Context context)
    {
        super(context);
        this.setPositiveButton(context.getString(R.string.commit), new PositiveClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // selectedPath starts as initialPath from init, so committing without a click adds
                // the initial path; the observer is removed only when adding the ignored path
                // returns true.
                if (FileObserverHelper.addIgnoredPath(context, selectedPath)) {
                    //删除file observer
                    mainActivity.removeObserverLocation(selectedPath);
                    Toast.makeText(context, context.getString(R.string.fileObserverAdded), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.fileObserverAddFail), Toast.LENGTH_LONG).show();
                }
            }
        });

        this.setNegativeButton(context.getString(R.string.cancel), new NegativeClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {}
        });
    }

    @Override
    public void onPathClick(String path, int position)
    {
        selectedPath = path;
        updateSelectedPath(path);
    }

    @Override
    public void onPathLongClick(String path, int position)
    {}

    @Override
    protected View createContentView()
    {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_file_observer_his_no, null);
        ScrollTitleHorizontal layout = (ScrollTitleHorizontal) v.findViewById(R.id.scrollTitleV);
        // The title is laid out from initialPath with the external storage root as its base, and
        // this dialog receives its click callbacks.
        layout.setPath(initialPath, Environment.getExternalStorageDirectory().getAbsolutePath());
        layout.setScrollTitleAdapterCallback(this);
        pathContentView = (TextView) v.findViewById(R.id.pathContentTV);
        selectedView = (TextView) v.findViewById(R.id.selectedTV);
        updateSelectedPath(initialPath);
        return v;
    }

    public void init(MainActivity activity, String path)
    {
        mainActivity= activity;
        this.initialPath = path;
        this.selectedPath = initialPath;
    }

    /**
     * Uses views found in createContentView, so it must not run before the content view exists.
     */
    public void updateSelectedPath(String path)
    {
        String str = context.getString(R.string.add_ignore_path);
        pathContentView.setText(str + " ?");
        selectedView.setText(path);
    }
}
