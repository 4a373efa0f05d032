/*
 * Handles any click by setting the stop flag on the file list view it was built with, whatever
 * view was clicked.
 */
package listeners;

import android.view.View;

import com.dorlara.filemanager.view.FileListView;

public class BrowserClickListener implements View.OnClickListener {
    private FileListView browser;

    public BrowserClickListener(FileListView browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        browser.setSearchStopped(true);
    }

}
