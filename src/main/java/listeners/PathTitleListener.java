/*
 * Reacts to taps on the path title: a tap navigates the file list to that path, and a long press
 * copies the path to the clipboard and reports the result in a toast.
 */
package listeners;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileListView;
import com.dorlara.filemanager.view.HoriScrollTitle.PathTitleAdapter;

import app.device.ClipboardUtil;
import app.ui.ToastHelper;

public class PathTitleListener implements PathTitleAdapter.PathChangeListener {
    private FileListView browser;

    public PathTitleListener(FileListView browser) {
        this.browser = browser;
    }

    @Override
    public void onPathClick(String path, int position) {
        // A tap on the segment that is already the current path does nothing, which avoids
        // reloading the same folder.
        if (!browser.getCurrentPath().getPath().equals(path))
            browser.navigateToPath(path);
    }

    @Override
    public void onPathLongClick(String path, int position) {
        ToastHelper toastHelper = new ToastHelper();
        if (ClipboardUtil.copyToClipboard(browser.getContext(), path)) {
            toastHelper.showLong(browser.getContext(), browser.getContext().getString(R.string.copySucc));
        } else {
            toastHelper.showLong(browser.getContext(), browser.getContext().getString(R.string.copyFail));
        }
    }
}
