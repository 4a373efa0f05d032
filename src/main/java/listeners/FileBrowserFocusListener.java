/*
 * Focus listener for the search box: shows the soft keyboard when the box gains focus and hides it
 * when the box loses focus.
 */
package listeners;

import android.view.View;
import android.widget.EditText;

import com.dorlara.filemanager.fragment.FileBrowserFragment;

import app.ui.KeyboardUtils;

/**
 * 搜索框得到焦点时弹出键盘，失去焦点时收起。
 */
public class FileBrowserFocusListener implements View.OnFocusChangeListener {

    private FileBrowserFragment fragment;

    public FileBrowserFocusListener(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.showKeyboard((EditText) v);
        } else {
            // Hiding uses the fragment's activity as the context; v must be an EditText or the
            // cast throws.
            KeyboardUtils.hideKeyboard(fragment.getActivity(), (EditText) v);
        }
    }
}
