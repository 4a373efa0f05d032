/*
 * Handles the search box's editor actions for FileBrowserFragment. A search, done or Enter
 * key-down starts a name search in the folder open in FileListView, through the fragment's
 * getInter().startBackgroundTask. In every handled case it then hides the search bar and the
 * keyboard.
 */
package listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.FileBrowserFragment;
import com.dorlara.filemanager.view.FileListView;

import app.ui.KeyboardUtils;
import app.ui.ToastHelper;

/**
 * 搜索框的输入法动作（搜索/完成/回车）：在当前文件夹下按名称搜索，并收起搜索栏和键盘。
 */
public class FileBrowserEditorActionListener implements TextView.OnEditorActionListener {

    private FileBrowserFragment fragment;

    public FileBrowserEditorActionListener(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME search, IME done or an Enter key-down count; Enter key-up and all other actions
        // return false, so the default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
                && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER
                || event.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        FileListView fl = fragment.getFileListView();
        String text = v.getText().toString();
        // While a search is running, only a toast is shown and the new text is dropped.
        if (fl.isSearching()) {
            new ToastHelper().showShort(fl.getContext(), fl.getContext().getString(R.string.searching_files));
        } else if (text.length() > 0 && fl.getCurrentPath() != null) {
            fragment.getInter().startBackgroundTask(fl, text, fl.getCurrentPath().getAbsolutePath(), false);
        }
        fl.hideSearchLayout();
        KeyboardUtils.hideKeyboard(fl.getContext(), (EditText) v);
        // Returning true tells the framework the action was consumed.
        return true;
    }
}
