/*
 * Handles a tap on a file list row, whose path is carried as the tag of its tv01 text view. While
 * any file is selected, a tap toggles that row's check box and selection. Otherwise a directory is
 * navigated into, and a file is recorded as accessed and then opened.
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

public class ChooseFileItemClickListener implements AdapterView.OnItemClickListener {

    private static String TAG = "ChooseFileItemListener";
    private FileListView fileListView;

    public ChooseFileItemClickListener(FileListView fileListView) {
        super();
        this.fileListView = fileListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LogUtil.debug(TAG,"----------- pos id ="+position);
        TextView tv01 = (TextView) v.findViewById(R.id.tv01);
        String path = (String) tv01.getTag();
        System.out.println("---------- crnPath0 ="+path+",pathname="+tv01.getText().toString());
        if ( fileListView.getSelectedPaths().size() > 0) { //已选择了文件,再点点击是选择
            CheckBox cb01 = (CheckBox)v.findViewById( R.id.cb01 );
            boolean rslt = !cb01.isChecked(  );
            cb01.setChecked( rslt );
            fileListView.selectFile(rslt, position, path);
        }else {
            // The path is checked on disk at tap time, so what a row does comes from the file
            // system, not from the list's data.
            File currentFile = new File(path);
            if (currentFile.isDirectory()) {
                LogUtil.debug(TAG, "----------- is directory.");
                fileListView.navigateToPath(path);
            } else if (currentFile.isFile()) {
                LogUtil.debug(TAG, "----------- is file.");
                AccessRecords.addRecord(fileListView.getContext(), currentFile.getAbsolutePath());
                fileListView.openFile(currentFile);
            } else {
                LogUtil.debug(TAG, "----------- Choiced file is not directory or file.");
            }
        }
    }
}
