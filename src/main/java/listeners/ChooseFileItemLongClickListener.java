/*
 * Starts selection on a long press of a file list row when nothing is selected yet, toggling the
 * row's check box and passing the change to the file list view.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.device.AccessRecords;
import app.log.LogUtil;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileListView;

import java.io.File;

public class ChooseFileItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private static String TAG = "ChooseFileItemOnLongClick";
    private FileListView fileListView;

    public ChooseFileItemLongClickListener(FileListView fileListView) {
        super();
        this.fileListView = fileListView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.debug(TAG, "----------- pos id =" + position);
        TextView tv01 = (TextView) view.findViewById(R.id.tv01);
        String path = (String) tv01.getTag();
        if ( fileListView.getSelectedPaths().size() > 0) { // 当前已选定文件
            // Returning false leaves the long press unconsumed while a selection is already in
            // progress.
            return false;
        }
            CheckBox cb01 = (CheckBox) view.findViewById(R.id.cb01);
            boolean rslt = !cb01.isChecked();
            cb01.setChecked(rslt);
            fileListView.selectFile(rslt, position, path);
            File currentFile = new File(path);
            // Only non-directories get an access record, and the path is passed as stored in the
            // tag, not made absolute.
            if ( ! currentFile.isDirectory() ) {
                AccessRecords.addRecord( fileListView.getContext(), path );
            }
            return true;
    }
}
